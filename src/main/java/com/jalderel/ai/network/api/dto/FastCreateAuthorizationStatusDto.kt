/*
 * Holds an authorization status for kotlinx.serialization; the defaults let absent keys decode as
 * empty strings or false.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastCreateAuthorizationStatusDto(
    val authText: String = "",
    val authVersion: String = "",
    val authorized: Boolean = false,
    val required: Boolean = false,
    val scene: String = ""
)
