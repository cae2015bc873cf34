/*
 * Login request body whose email and password, lacking defaults, are required.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PasswordLoginReqDto(
    val email: String,
    val password: String,
)
