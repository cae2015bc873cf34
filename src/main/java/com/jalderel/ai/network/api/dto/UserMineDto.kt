/*
 * Holds a user record for kotlinx.serialization, nesting thirdSource entries as UserThirdSourceDto
 * values.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Defaults on every property let absent keys decode.
 */
@Serializable
data class UserMineDto(
    val userId: Long = 0,
    val avatar: String? = null,
    val name: String? = null,
    val email: String? = null,
    val member: Int? = null,
    val complete: Boolean = false,
    val bindEmail: Boolean = false,
    val thirdSource: List<UserThirdSourceDto> = emptyList(),
)
