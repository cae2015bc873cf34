/*
 * Follows one reference-edit operation on the service and mirrors its progress into a state flow.
 * scheduleNextPoll cancels any earlier job and runs pollOperation in the lifecycle scope, and that
 * loop queries the service until the status is terminal. publishState then turns the outcome into
 * a success, conflict or retryable failure state. A failed query ends the loop in a paused state
 * and keeps the last known operation in currentOperation.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.net.Uri
import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FastReferenceEditController(
    internal val service: FastReferenceGenerationService,
    internal val scope: LifecycleCoroutineScope,
) {
    internal val stateFlow = MutableStateFlow<PickerState?>(FastReferenceEditIdle)
    val state: StateFlow<PickerState?> = stateFlow.asStateFlow()
    /**
     * Holds the running poll; scheduleNextPoll cancels it before launching a replacement, and a
     * failed query or completeWorkspaceOperation sets it to null.
     */
    internal var pollingJob: Job? = null
    internal var currentOperation: FastReferenceGenerationOperation? = null
    internal var pendingEditId: String? = null

    internal suspend fun pollOperation(
        projectId: String,
        initial: FastReferenceGenerationOperation,
    ) {
        var operation = initial
        while (true) {
            // Published on every pass, terminal passes included, so observers see whether the
            // target is locked before a terminal state replaces it.
            stateFlow.value = Polling(operation, operation.status.locksTarget)
            // Checked before the delay, so an initial operation that has already ended is
            // published at once, with no query.
            if (operation.status.isTerminal) {
                publishState(operation)
                return
            }
            // With a 1.5-second gap, an operation that ends after 4 seconds is seen on the third
            // query, at about 4.5 seconds.
            delay(1_500L)
            val result = service.query(projectId, operation.operationId)
            // A successful null answer keeps the previous operation and polls again; any error
            // ends the loop instead of retrying.
            result.onSuccess { latest -> if (latest != null) operation = latest }.onFailure { error ->
                currentOperation = operation
                pollingJob = null
                stateFlow.value = FastReferencePaused(
                    operation = operation,
                    message = error.message ?: "Reference edit status unavailable",
                )
                return
            }
        }
    }

    internal fun publishState(operation: FastReferenceGenerationOperation) {
        // Statuses other than the three handled ones fall back to Polling, so this method never
        // sets the idle state.
        stateFlow.value = when (operation.status) {
            FastReferenceGenerationStatus.SUCCEEDED -> FastReferenceSucceeded(operation)
            FastReferenceGenerationStatus.CONFLICT -> ReferenceConflict(operation)
            FastReferenceGenerationStatus.FAILED -> {
                WorkspaceFailedState(
                    message = operation.errorMessage ?: "Reference edit failed",
                    canRetry = true,
                    targetRefId = operation.targetRefId,
                )
            }

            else -> Polling(operation, operation.status.locksTarget)
        }
    }

    /** The image picked for a reference replacement, kept until an edit submits it. */
    internal var pickedMedia: Uri? = null

    fun onMediaPicked(uri: Uri?) {
        pickedMedia = uri
    }

    /** Whether an edit is running, so the references must not be changed meanwhile. */
    fun isMutating(): Boolean = stateFlow.value?.isSelected == true

    /** Follows [operation] in a new polling job, which replaces the current one. */
    internal fun scheduleNextPoll(threadId: String, operation: FastReferenceGenerationOperation) {
        pollingJob?.cancel()
        pollingJob = scope.launch { pollOperation(threadId, operation) }
    }

    /** The submitted edit has ended (published, failed or paused): no polling job is left. */
    internal fun completeWorkspaceOperation(result: Unit) {
        // It only drops the reference; the job itself is not cancelled here.
        pollingJob = null
    }
}

/** Submits the edit of [targetRefId] and follows it until it ends. */
internal suspend fun generateForReference(
    threadId: String,
    targetRefId: String,
    method: FastWorkspaceEditMethod,
    selectedIds: List<String>,
    modifierText: String,
    baseVersion: Int,
    operationId: String,
    workspaceState: FastReferenceEditController,
) = workspaceState.submitReference(threadId, targetRefId, method, selectedIds, modifierText, baseVersion, operationId)
