/*
 * Serializable holder for a result code, two optional source strings and optional user info.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding, with code falling back to -1.
 */
@Serializable
data class LoginV4DataDto(
    val code: Int = -1,
    val source: String? = null,
    val sourceEmail: String? = null,
    val userInfo: LoginV4UserInfoDto? = null,
)
