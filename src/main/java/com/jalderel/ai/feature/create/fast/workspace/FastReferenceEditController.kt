package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FastReferenceEditController(
    private val service: FastReferenceGenerationService,
    private val scope: LifecycleCoroutineScope,
) {
    private val stateFlow = MutableStateFlow<PickerState?>(PickerState.Idle)
    val state: StateFlow<PickerState?> = stateFlow.asStateFlow()
    private var pollingJob: Job? = null
    private var currentOperation: FastReferenceGenerationOperation? = null
    private var pendingEditId: String? = null

    private suspend fun pollOperation(
        projectId: String,
        initial: FastReferenceGenerationOperation,
    ) {
        var operation = initial
        while (true) {
            // Published on every pass, even for a terminal operation, which publishState then
            // replaces in the same pass.
            stateFlow.value = PickerState.Polling(operation, operation.status.locksTarget)
            if (operation.status.isTerminal) {
                publishState(operation)
                return
            }
            // The first query runs 1.5 s after start, then one every 1.5 s while the status is not
            // terminal.
            delay(1_500L)
            val result = service.query(projectId, operation.operationId)
            // A failed query stops polling without failing the edit: the last known operation is
            // kept and exposed as Paused.
            result.onSuccess { operation = it }.onFailure { error ->
                currentOperation = operation
                pollingJob = null
                stateFlow.value = PickerState.Paused(
                    operation = operation,
                    message = error.message ?: "Reference edit status unavailable",
                )
                return
            }
        }
    }

    private fun publishState(operation: FastReferenceGenerationOperation) {
        stateFlow.value = when (operation.status) {
            FastReferenceGenerationStatus.SUCCEEDED -> PickerState.Succeeded(operation)
            FastReferenceGenerationStatus.CONFLICT -> PickerState.Conflict(operation)
            FastReferenceGenerationStatus.FAILED -> {
                // A failed status is always offered as retryable, falling back to a generic
                // message.
                PickerState.Failure(
                    message = operation.errorMessage ?: "Reference edit failed",
                    canRetry = true,
                    targetRefId = operation.targetRefId,
                )
            }

            else -> PickerState.Polling(operation, operation.status.locksTarget)
        }
    }
}
