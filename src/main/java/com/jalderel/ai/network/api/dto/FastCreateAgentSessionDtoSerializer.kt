/*
 * Builds the session DTO by reading each typed field from the decoded JSON object, passing
 * camelCase and snake_case key names for most fields, and stores the object itself as raw.
 * Encoding writes raw back unchanged.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object FastCreateAgentSessionDtoSerializer : KSerializer<FastCreateAgentSessionDto> {
    /**
     * Reusing the JsonObject descriptor declares the DTO's wire shape as a plain JSON object.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): FastCreateAgentSessionDto {
        // The decoded result carries the parsed JSON object as its second component.
        val (_, json) = decoder.decodeFastJsonObject()
        return FastCreateAgentSessionDto(
            id = json.string("id", "sessionId", "session_id"),
            type = json.int("type") ?: 0,
            flowUuid = json.string("flowUuid", "flow_uuid") ?: "",
            sessionsId = json.string("sessionsId", "sessions_id"),
            title = json.string("title"),
            musicId = json.long("musicId", "music_id"),
            prompt = json.string("prompt"),
            agentVersion = json.string("agentVersion", "agent_version"),
            agentScheme = json.string("agentScheme", "agent_scheme"),
            ext = json.string("ext"),
            coverUrl = json.string("coverUrl", "cover_url"),
            raw = json,
        )
    }

    override fun serialize(encoder: Encoder, value: FastCreateAgentSessionDto) {
        // Values changed through copy() on typed fields are not written unless raw is replaced
        // too.
        encoder.encodeFastJsonElement(value.raw)
    }
}
