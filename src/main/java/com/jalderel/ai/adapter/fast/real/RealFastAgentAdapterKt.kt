/*
 * Counts the characters in a streamed chunk's text delta, giving 0 when raw is not a JSON object,
 * delta is absent or not a primitive, or delta is JSON null.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.sse.FastUiMessageChunkDto
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal fun FastUiMessageChunkDto.deltaChars(): Int =
    ((raw as? JsonObject)
        ?.get("delta") as? JsonPrimitive)
        ?.contentOrNull
        ?.length
        ?: 0
