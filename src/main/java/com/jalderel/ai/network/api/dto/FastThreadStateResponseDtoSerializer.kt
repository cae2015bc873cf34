/*
 * Decodes a thread-state response from a JSON object into nullable typed fields and encodes it by
 * writing the kept raw object unchanged, so values changed through copy on the other fields are
 * not written out.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

internal object FastThreadStateResponseDtoSerializer : KSerializer<FastThreadStateResponseDto> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): FastThreadStateResponseDto {
        // Only the second part of the decoded pair is used.
        val raw = decoder.decodeFastJsonObject().second
        // No field here gets a default, so an absent key stays null; autoMode is looked up under
        // five different key names.
        return FastThreadStateResponseDto(
            threadId = raw.string("thread_id", "threadId"),
            activeRunId = raw.string("active_run_id", "activeRunId"),
            pipelineState = raw.objectValue("pipeline_state", "pipelineState"),
            autoMode = raw.boolean(
                "auto_mode",
                "autoMode",
                "autoExecEnabled",
                "auto_exec_enabled",
                "is_auto_execute",
            ),
            raw = raw,
        )
    }

    override fun serialize(encoder: Encoder, value: FastThreadStateResponseDto) {
        encoder.encodeFastJsonElement(value.raw)
    }
}
