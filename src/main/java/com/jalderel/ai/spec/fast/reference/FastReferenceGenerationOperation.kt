package com.jalderel.ai.spec.fast.reference

import com.jalderel.ai.spec.fast.common.FastRawJson

/** Reference generation operation with its provider job state. */
data class FastReferenceGenerationOperation(
    val operationId: String,
    val targetRefId: String,
    val refIds: List<String>,
    val version: Int,
    val status: FastReferenceGenerationStatus,
    val providerJobId: String?,
    val providerTaskStatus: Int?,
    val resultUrl: String?,
    val artifactId: String?,
    val outputVersion: Int?,
    val errorCode: String?,
    val errorMessage: String?,
    val createdAt: String,
    val updatedAt: String,
    val raw: FastRawJson,
)
