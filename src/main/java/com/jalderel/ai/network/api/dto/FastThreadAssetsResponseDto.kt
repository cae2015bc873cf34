/*
 * Holds a thread id, asset envelopes and an optional next cursor, and its custom serializer keeps
 * the raw JSON object.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(
    with = FastThreadAssetsResponseDtoSerializer::class
)
data class FastThreadAssetsResponseDto(
    val threadId: String?,
    val assets: List<FastAssetEnvelopeDto>,
    val nextCursor: String?,
    val raw: JsonObject,
)
