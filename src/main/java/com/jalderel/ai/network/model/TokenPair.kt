/*
 * Serializable pair of required access and refresh token strings, kept together.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenPair(
    val accessToken: String,
    val refreshToken: String,
)
