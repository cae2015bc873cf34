/*
 * Declares suspending submit and query calls, each wrapping its outcome in Kotlin's Result.
 */
package com.jalderel.ai.spec.fast.reference

interface FastReferenceGenerationService {
    suspend fun submit(request: FastReferenceGenerationRequest): Result<FastReferenceGenerationOperation>

    /**
     * A successful query may still carry a null operation.
     */
    suspend fun query(
        threadId: String,
        operationId: String,
    ): Result<FastReferenceGenerationOperation?>
}
