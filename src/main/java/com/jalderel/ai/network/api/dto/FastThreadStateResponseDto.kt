/*
 * Holds thread state fields plus the full JSON object in raw, read and written by a custom
 * serializer.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = FastThreadStateResponseDtoSerializer::class)
data class FastThreadStateResponseDto(
    val threadId: String?,
    val activeRunId: String?,
    val pipelineState: JsonObject?,
    val autoMode: Boolean?,
    val raw: JsonObject,
)
