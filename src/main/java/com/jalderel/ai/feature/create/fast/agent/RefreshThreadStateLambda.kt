/*
 * Refreshes a thread's messages and workspace state concurrently in the given scope, then applies
 * the results in a fixed order: messages first, state second. Each success emits a store event
 * tagged with threadId and instanceGeneration. Each failure is stored in threadStateError only if
 * that slot is still empty, so the first error is kept. Only the workspace state result is
 * returned, so a message failure shows up to the caller only through threadStateError.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun AgentRepository.refreshThreadState(
    scope: CoroutineScope,
    threadId: String,
    currentRunId: Ref.ObjectRef<String?>,
    instanceGeneration: Long,
    threadStateError: Ref.ObjectRef<Throwable?>,
): Result<FastWorkspaceState> {
    // Both requests start before either is awaited, so they run at the same time.
    val messagesDeferred = scope.async {
        refreshAgentMessages(threadId)
    }
    val stateDeferred = scope.async {
        refreshWorkspaceState(threadId)
    }

    // Awaiting messages first guarantees that MessagesLoaded is emitted before StateLoaded.
    messagesDeferred.await()
        .onSuccess { payload ->
            currentRunId.element = payload.activeRunId
            emitEvent(
                threadId = threadId,
                instanceGeneration = instanceGeneration,
                event = FastAgentStoreEvent.MessagesLoaded(payload = payload),
            )
        }
        .onFailure { error ->
            if (threadStateError.element == null) {
                threadStateError.element = error
            }
        }

    return stateDeferred.await()
        .also { result ->
            result.onSuccess { payload ->
                currentRunId.element = currentRunId.element ?: payload.activeRunId
                emitEvent(
                    threadId = threadId,
                    instanceGeneration = instanceGeneration,
                    event = FastAgentStoreEvent.StateLoaded(state = payload),
                )
            }
            result.onFailure { error ->
                if (threadStateError.element == null) {
                    threadStateError.element = error
                }
            }
        }
}
