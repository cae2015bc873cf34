/*
 * Serializable request body; user name and avatar both default to null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserInfoReqDto(
    val userName: String? = null,
    val userAvatar: String? = null,
)
