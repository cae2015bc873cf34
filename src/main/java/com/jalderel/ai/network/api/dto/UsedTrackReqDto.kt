/*
 * Serializable parameters defaulting to anchor "0", limit 20 and isMe true.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsedTrackReqDto(
    val anchor: String? = "0",
    val limit: Int = 20,
    val isMe: Boolean = true
)
