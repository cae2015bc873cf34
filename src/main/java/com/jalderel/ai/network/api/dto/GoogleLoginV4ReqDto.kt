/*
 * Serializable login request holding a Google ID token; platformType defaults to "app".
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GoogleLoginV4ReqDto(
    val idToken: String,
    val platformType: String = "app"
)
