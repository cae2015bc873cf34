package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * `state` and `messages` are kept as raw [JsonElement]s.
 */
@Serializable
data class LoadAgentStateRespDto(
    val threadId: String? = null,
    val threadExists: Boolean = false,
    val state: JsonElement? = null,
    val messages: JsonElement? = null,
)
