package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * DTO for google login request
 */
@Serializable
data class GoogleLoginReqDto(
    val code: String,
    val client: String = "DANCE",
    val redirect: String? = null
)
