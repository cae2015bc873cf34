/*
 * Starts a reference-generation job for a card: it validates the inputs, shows Submitting, then
 * runs generateForReference in the controller's scope and hands the result to
 * completeWorkspaceOperation.
 */
package com.jalderel.ai.feature.create.fast.workspace

import java.util.UUID
import kotlinx.coroutines.launch

internal class GenerateReferenceAction(
    private val workspaceState: FastReferenceEditController,
    private val threadId: String,
    private val targetRefId: String,
    private val card: FastWorkspaceContentCard
) : (FastWorkspaceEditMethod, List<String>, String) -> Unit {
    override fun invoke(mode: FastWorkspaceEditMethod, selectedReferenceIds: List<String>, prompt: String) {
        val version = card.identity.version ?: 0
        val thread = threadId.trim()
        val target = targetRefId.trim()
        val cleanPrompt = prompt.trim()
        // A missing version becomes 0 and fails here, like a blank thread, target or prompt. In
        // that case a non-retryable failure is published and nothing is launched.
        if (thread.isEmpty() || target.isEmpty() || cleanPrompt.isEmpty() || version <= 0) {
            workspaceState.stateFlow.value = WorkspaceFailedState(
                targetRefId = target,
                message = "Reference target, prompt, and version are required",
                canRetry = false
            )
            return
        }

        // Cancels any earlier job and clears the operation first, so pollingJob holds only this
        // launch.
        workspaceState.pollingJob?.cancel()
        workspaceState.currentOperation = null
        workspaceState.pendingEditId = thread
        // One UUID serves as both the Submitting idempotency key and the operationId sent with the
        // request.
        val operationId = UUID.randomUUID().toString()
        workspaceState.stateFlow.value = Submitting(targetRefId = target, idempotencyKey = operationId)
        workspaceState.pollingJob = workspaceState.scope.launch {
            val result = generateForReference(
                threadId = thread,
                targetRefId = target,
                method = mode,
                selectedIds = selectedReferenceIds,
                modifierText = cleanPrompt,
                baseVersion = version,
                operationId = operationId,
                workspaceState = workspaceState
            )
            workspaceState.completeWorkspaceOperation(result)
        }
    }
}
