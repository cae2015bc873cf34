/*
 * One agent chunk: extracted fields, null when absent, plus the whole parsed payload.
 */
package com.jalderel.ai.network.sse

import kotlinx.serialization.json.JsonElement

data class FastUiMessageChunkDto(
    val type: String?,
    val messageId: String?,
    val partId: String?,
    val data: JsonElement?,
    val raw: JsonElement,
)
