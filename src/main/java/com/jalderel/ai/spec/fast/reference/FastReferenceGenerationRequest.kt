/*
 * Groups the inputs that FastReferenceGenerationService.submit takes for one generation request.
 */
package com.jalderel.ai.spec.fast.reference

data class FastReferenceGenerationRequest(
    val threadId: String,
    val targetRefId: String,
    val refIds: List<String>,
    val prompt: String,
    val version: Int,
    val idempotencyKey: String,
)
