/*
 * Sends a reference edit request and routes the outcome into the controller's state: a failure
 * becomes a WorkspaceFailedState, a terminal operation goes to publishState, and any other
 * operation is handed to pollOperation.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationRequest

suspend fun FastReferenceEditController.submitReference(
    normalizedThreadId: String,
    normalizedTarget: String,
    mode: ImageEditTarget,
    selectedReferenceIds: List<String>,
    normalizedPrompt: String,
    version: Int,
    idempotencyKey: String,
) {
    // EDIT sends the target first, then the trimmed, non-empty selected ids, with duplicates
    // removed. For example, target "a" with ids [" b ", "", "a"] gives [a, b]. REPLACE sends none.
    val referenceUrls = when (mode) {
        ImageEditTarget.EDIT -> listOf(normalizedTarget) + selectedReferenceIds.map { it.trim() }.filter { it.isNotEmpty() }
        ImageEditTarget.REPLACE -> emptyList()
    }.distinct()
    val result = service.submit(
        FastReferenceGenerationRequest(
            normalizedThreadId,
            normalizedTarget,
            referenceUrls,
            normalizedPrompt,
            version,
            idempotencyKey,
        ),
    )
    result.exceptionOrNull()?.let { error ->
        val message = error.message?.takeIf { it.isNotBlank() } ?: "Reference edit failed"
        if (message.isNotBlank()) {
            stateFlow.value = WorkspaceFailedState(
                normalizedTarget,
                message,
                true,
            )
        }
        return
    }

    val operation = result.getOrThrow()
    if (operation.status.isTerminal) {
        publishState(operation)
    } else {
        pollOperation(normalizedThreadId, operation)
    }
}
