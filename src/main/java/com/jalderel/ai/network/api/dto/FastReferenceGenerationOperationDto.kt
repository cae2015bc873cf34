/*
 * Typed view of a reference-generation operation record in which every field except refIds and raw
 * is nullable, while raw keeps the whole source JSON object. Decoding and encoding go through a
 * hand-written serializer instead of generated code.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = FastReferenceGenerationOperationDtoSerializer::class)
data class FastReferenceGenerationOperationDto(
    val operationId: String?,
    val targetRefId: String?,
    val refIds: List<String>,
    val version: Int?,
    val status: String?,
    val providerJobId: String?,
    val providerTaskStatus: Int?,
    val resultUrl: String?,
    val artifactId: String?,
    val outputVersion: Int?,
    val errorCode: String?,
    val errorMessage: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val raw: JsonObject,
)
