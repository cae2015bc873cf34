/*
 * Queries a reference generation operation once and acts on the result: a failure pauses with an
 * error message, a terminal status publishes state, and anything else schedules another poll.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation

/**
 * 查询参考图操作轮询状态并决定后续调度。
 *
 * 该函数位于 `fast.workspace` 包下。
 * @param threadId 当前会话 ID。
 * @param operation 需要轮询的生成操作。
 */
internal suspend fun FastReferenceEditController.pollOperation(
    threadId: String,
    operation: FastReferenceGenerationOperation,
) {
    service.query(
        threadId,
        operation.operationId,
    ).onFailure { error ->
        stateFlow.value = FastReferencePaused(
            operation = operation,
            message = error.message ?: "Reference edit status unavailable",
        )
        return
    }.onSuccess { latestOperation ->
        currentOperation = null
        // A null result or status counts as not terminal, so polling continues.
        if (latestOperation?.status?.isTerminal == true) {
            publishState(latestOperation)
            return
        }
        // When the query returns nothing, the original operation is passed on, so the next poll
        // still has an operation id.
        scheduleNextPoll(threadId, latestOperation ?: operation)
    }
}
