package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 登录接口返回体
 */
@Serializable
data class LoginResponseDto(
    val newUser: Boolean = false,
    val userId: Long = 0L,
    val avatar: String? = null,
    val userAvatarPendant: String? = null,
    val name: String? = null,
    val email: String? = null,
    val token: String? = null,
    val accessToken: String? = null,
    val expireTime: Long? = null,
    val member: Int? = null,
    val bindEmail: Boolean = false,
    val complete: Boolean = false
)
