/*
 * Serializable holder for one redirect path string, read through kotlinx.serialization.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SunoProxyRedirectDto(
    val redirectPath: String,
)
