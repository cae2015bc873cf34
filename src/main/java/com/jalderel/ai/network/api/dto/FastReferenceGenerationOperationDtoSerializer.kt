/*
 * Builds FastReferenceGenerationOperationDto from a JSON object by reading each field under one or
 * two possible keys, and encodes it by writing back the stored raw object. Because decoding keeps
 * the entire input object, encoding needs no per-field logic and also re-emits keys the DTO does
 * not model.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** 字段同时接受 snake_case 与 camelCase 键名；序列化时原样写回 raw。 */
object FastReferenceGenerationOperationDtoSerializer :
    KSerializer<FastReferenceGenerationOperationDto> {
    /**
     * Reusing the JsonObject descriptor makes the format treat this type as a plain JSON object.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): FastReferenceGenerationOperationDto {
        val obj = decoder.decodeFastJsonObject().second
        // A missing ref_ids array yields an empty list, and elements that are JSON null or not
        // primitives are dropped, so ["a", 3, null, {}] becomes ["a", "3"].
        return FastReferenceGenerationOperationDto(
            operationId = obj.string("operation_id", "operationId"),
            targetRefId = obj.string("target_ref_id", "targetRefId"),
            refIds = obj.array("ref_ids", "refIds").orEmpty().mapNotNull {
                (it as? JsonPrimitive)?.contentOrNull
            },
            version = obj.int("version"),
            status = obj.string("status"),
            providerJobId = obj.string("provider_job_id", "providerJobId"),
            providerTaskStatus = obj.int("provider_task_status", "providerTaskStatus"),
            resultUrl = obj.string("result_url", "resultUrl"),
            artifactId = obj.string("artifact_id", "artifactId"),
            outputVersion = obj.int("output_version", "outputVersion"),
            errorCode = obj.string("error_code", "errorCode"),
            errorMessage = obj.string("error_message", "errorMessage"),
            createdAt = obj.string("created_at", "createdAt"),
            updatedAt = obj.string("updated_at", "updatedAt"),
            raw = obj,
        )
    }

    /**
     * Only raw is written, so typed fields changed through copy() do not appear in the output
     * unless raw is replaced as well.
     */
    override fun serialize(encoder: Encoder, value: FastReferenceGenerationOperationDto) {
        encoder.encodeFastJsonElement(value.raw)
    }
}
