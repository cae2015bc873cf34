/*
 * Reads a save-artifacts JSON object into the response and result DTOs, looking each field up by
 * its camelCase or snake_case key. Writing it back emits the stored raw object unchanged.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

object FastSaveConversationArtifactsResponseDtoSerializer : KSerializer<FastSaveConversationArtifactsResponseDto> {
    /**
     * Both directions go through a JsonObject, so the descriptor is the JsonObject one.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): FastSaveConversationArtifactsResponseDto {
        val source = decoder.decodeFastJsonObject().second
        // data stays null without a "data" object; missing counts become 0, and ids that are not
        // primitives parsing as a long are dropped.
        val data = source.objectValue("data")?.let { dataObject ->
            FastSaveConversationArtifactsResultDto(
                savedCount = dataObject.int("savedCount", "saved_count") ?: 0,
                userAssetSyncedCount = dataObject.int("userAssetSyncedCount", "user_asset_synced_count") ?: 0,
                artifactIds = dataObject.array("artifactIds", "artifact_ids")
                    .orEmpty()
                    .mapNotNull { element -> (element as? JsonPrimitive)?.longOrNull },
                raw = dataObject,
            )
        }
        // A missing code becomes -1; the message is looked up under "msg" or "message".
        return FastSaveConversationArtifactsResponseDto(
            code = source.int("code") ?: -1,
            message = source.string("msg", "message"),
            data = data,
            raw = source,
        )
    }

    override fun serialize(encoder: Encoder, value: FastSaveConversationArtifactsResponseDto) {
        // Output is raw, so fields changed through copy() do not appear.
        encoder.encodeFastJsonElement(value.raw)
    }
}
