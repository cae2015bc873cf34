/*
 * Stands in for reference generation with operations that are already finished. submit builds its
 * result from the request and uses the idempotency key as the operation id. query ignores the
 * thread and only echoes the operation id into a fixed record. Nothing is stored between the two
 * calls, so a query never reflects what was submitted.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationRequest
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationStatus

internal class FakeFastReferenceGenerationAdapter : FastReferenceGenerationService {

    override suspend fun submit(
        request: FastReferenceGenerationRequest,
    ): Result<FastReferenceGenerationOperation> {
        // Reusing the idempotency key as the operation id means the same key always yields the
        // same id, and a later query with that id gets a matching id back.
        return Result.success(operation(request = request, operationId = request.idempotencyKey))
    }

    override suspend fun query(
        threadId: String,
        operationId: String,
    ): Result<FastReferenceGenerationOperation> {
        // Unlike submit, this record has fixed fields: target fake-reference, no ref ids, version
        // 1, and no provider job or task status. A queried operation can therefore differ from the
        // submitted one in all of these fields.
        return Result.success(
            FastReferenceGenerationOperation(
                operationId = operationId,
                targetRefId = "fake-reference",
                refIds = emptyList(),
                version = 1,
                status = FastReferenceGenerationStatus.SUCCEEDED,
                providerJobId = null,
                providerTaskStatus = null,
                resultUrl = "https://example.invalid/fast/reference.png",
                artifactId = "fake-artifact",
                outputVersion = 1,
                null,
                null,
                createdAt = "1970-01-01T00:00:00Z",
                updatedAt = "1970-01-01T00:00:00Z",
                raw = FastRawJson("""{"status":"succeeded"}"""),
            ),
        )
    }

    /**
     * Built already SUCCEEDED, so submit never returns a pending operation. Both version and
     * outputVersion mirror the request version, and the timestamps are fixed at the Unix epoch.
     */
    private fun operation(
        request: FastReferenceGenerationRequest,
        operationId: String,
    ): FastReferenceGenerationOperation {
        return FastReferenceGenerationOperation(
            operationId = operationId,
            targetRefId = request.targetRefId,
            refIds = request.refIds,
            version = request.version,
            status = FastReferenceGenerationStatus.SUCCEEDED,
            providerJobId = "fake-provider-job",
            providerTaskStatus = 2,
            resultUrl = "https://example.invalid/fast/reference.png",
            artifactId = "fake-artifact",
            outputVersion = request.version,
            null,
            null,
            createdAt = "1970-01-01T00:00:00Z",
            updatedAt = "1970-01-01T00:00:00Z",
            raw = FastRawJson("""{"status":"succeeded"}"""),
        )
    }
}
