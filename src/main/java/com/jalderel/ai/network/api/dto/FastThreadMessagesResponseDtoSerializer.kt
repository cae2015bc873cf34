/*
 * Reads a thread-messages response as a generic JSON object and pulls typed fields from it, then
 * writes back only the stored object, so keys without a matching field survive a round trip.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object FastThreadMessagesResponseDtoSerializer : KSerializer<FastThreadMessagesResponseDto> {
    /**
     * Uses JsonObject's descriptor because the wire shape is any JSON object rather than a fixed
     * set of fields.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): FastThreadMessagesResponseDto {
        val raw = decoder.decodeFastJsonObject().second
        // Each field is asked for under a snake_case and a camelCase key; a missing
        // active_run_after_seq becomes 0 and a missing messages array becomes an empty list.
        return FastThreadMessagesResponseDto(
            threadId = raw.string("thread_id", "threadId"),
            activeRunId = raw.string("active_run_id", "activeRunId"),
            activeRunAfterSeq = raw.long("active_run_after_seq", "activeRunAfterSeq") ?: 0L,
            messages = raw.array("messages").orEmpty().map(FastUiMessageDto::fromJson),
            nextCursor = raw.string("next_cursor", "nextCursor"),
            raw = raw,
        )
    }

    override fun serialize(encoder: Encoder, value: FastThreadMessagesResponseDto) {
        encoder.encodeFastJsonElement(value.raw)
    }
}
