/*
 * Holds a page of thread messages and active-run fields, read by a custom serializer that keeps
 * the source JSON in raw.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = FastThreadMessagesResponseDtoSerializer::class)
data class FastThreadMessagesResponseDto(
    val threadId: String?,
    val activeRunId: String?,
    val activeRunAfterSeq: Long,
    val messages: List<FastUiMessageDto>,
    val nextCursor: String?,
    val raw: JsonObject,
)
