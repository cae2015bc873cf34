/*
 * Reads a thread-assets JSON object into FastThreadAssetsResponseDto, accepting snake_case or
 * camelCase keys, and writes it back as the stored raw object.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object FastThreadAssetsResponseDtoSerializer : KSerializer<FastThreadAssetsResponseDto> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): FastThreadAssetsResponseDto {
        val source = decoder.decodeFastJsonObject().second
        return FastThreadAssetsResponseDto(
            threadId = source.string("thread_id", "threadId"),
            assets = source.array("assets")
                .orEmpty()
                .mapNotNull { it as? JsonObject }
                .map { FastAssetEnvelopeDto.fromJson(it) },
            nextCursor = source.string("next_cursor", "nextCursor"),
            raw = source,
        )
    }

    override fun serialize(encoder: Encoder, value: FastThreadAssetsResponseDto) {
        // Output is the raw object, not the current field values.
        encoder.encodeFastJsonElement(value.raw)
    }
}
