package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When decoded JSON has no role field, role becomes "user".
 */
@Serializable
data class FastChatMessageDto(
    val id: String,
    val role: String = "user",
    // Each entry of `parts` may carry its own fields, so they are
    // decoded as raw JsonElements.
    val parts: List<JsonElement>,
)
