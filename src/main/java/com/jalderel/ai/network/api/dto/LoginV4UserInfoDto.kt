/*
 * A serializable holder for token, account and expiry fields.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so input missing any key still decodes, with userId falling back to
 * 0 and newUser to false.
 */
@Serializable
data class LoginV4UserInfoDto(
    val token: String? = null,
    val accessToken: String? = null,
    val deviceToken: String? = null,
    val email: String? = null,
    val platform: String? = null,
    val userId: Long = 0,
    val newUser: Boolean = false,
    val expireTime: Long? = null,
)
