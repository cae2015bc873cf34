package com.jalderel.ai.feature.create.fast.agent

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Cancels the active run, refreshing thread state to find its id when none is known yet. Returns
 * early, without releasing the command, once the generation is stale.
 */
internal suspend fun AgentRepository.cancelRunCoroutine(
    threadId: String,
    generation: Long,
) {
    var runId = uiState.value.resolveActiveRunId()
    var error: Throwable? = null

    // Retry resolving the active run id until one is known or the delays run out.
    for (delayMs in retryDelays) {
        if (delayMs > 0L) delay(delayMs)
        if (!isCurrent(threadId, generation)) return
        if (runId != null) break

        coroutineScope {
            // A refresh failure is recorded but does not stop the retries.
            refreshThreadState(threadId, onResolvedRunId = { runId = it }, generation).exceptionOrNull()?.let { refreshError ->
                error = refreshError
            }
        }
    }

    // Only the first error is kept, so a cancel failure never replaces an earlier refresh error;
    // a successful cancel clears it.
    runId?.let { realRunId ->
        error = agentService.cancelRun(realRunId).exceptionOrNull()?.let { cancelError ->
            error ?: cancelError
        }
    }
    releaseCommand(threadId, generation)
    if (isCurrent(threadId, generation)) {
        sessionState.update { current ->
            if (isCurrent(threadId, generation)) {
                FastAgentStateReducer.reduce(current, FinishedEvent).copy(errorMessage = error?.message)
            } else {
                current
            }
        }
    }
    // Uses the captured generation, so a stale call does not finish a newer run.
    finishRun(
        threadId = threadId,
        status = if (error == null) "cancelled" else "error",
        generation = generation,
    )
}
