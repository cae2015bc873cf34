/*
 * Resumes a thread's agent stream inside the view model. It first chooses which assistant message
 * the status tracker follows, then marks the stream active. After that it sends each reconnect
 * item either to event handling or to terminal handling. Every write after the stream ends is
 * guarded by the generation check, so a collector that a newer generation has replaced leaves the
 * state alone.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessageRole
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Reconnects to [threadId]'s stream after [afterSequence] and applies what arrives under
 * [generation]. A stream that ends without a terminal event is finished as an error.
 */
private suspend fun FastAgentViewModel.ThreadStreamCollector(
    threadId: String,
    generation: Long,
    afterSequence: Long,
) {
        var sawTerminal = false
        val statusTracker = StreamStatusTracker(statusMapper)
        val state = stateHolder.state.value
        // The target is "asst_" plus the active run id when that id is not blank; for example, run
        // "r7" gives "asst_r7". Otherwise it is the id of the last assistant message, and with
        // neither there is no target.
        val assistantTarget = state.resolveActiveRunId()
            ?.takeIf { it.isNotBlank() }
            ?.let { runId -> "asst_$runId" }
            ?: state.messages.lastOrNull { it.role == FastMessageRole.ASSISTANT }?.id
        assistantTarget?.let {
            statusTracker.setTarget(it, FastMessageRole.ASSISTANT)
        }
        setStreamStatus(threadId, generation, StreamStatusChanged(FastAgentRunStatus.ACTIVE))
        try {
            agentService.reconnect(threadId, afterSequence)
                .collect { item ->
                    when (item.action) {
                        ReconnectItemAction.Event -> {
                            item.event?.apply { applyStreamEvent(threadId, generation) }
                        }

                        ReconnectItemAction.Terminal -> {
                            item.terminal?.apply { sawTerminal = true; applyReconnectTerminal(threadId, generation) }
                        }

                        ReconnectItemAction.Error -> {
                            // An Error item becomes a terminal built from a Throwable and is
                            // applied like a real terminal, so it also counts as seen.
                            Throwable("Reconnection failed").terminal()
                                .apply { sawTerminal = true; applyReconnectTerminal(threadId, generation) }
                        }
                    }
                }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine stops normally instead of being reported
            // as a stream error.
            throw error
        } catch (error: Throwable) {
            if (isCurrentGeneration(threadId, generation)) finishStream(threadId, "error", currentSequence())
            reportError(threadId, generation, error)
            return
        }
        // A newer generation owns the state now, so nothing more is written.
        if (!isCurrentGeneration(threadId, generation)) return
        if (!sawTerminal) {
            finishStream(threadId, "error", currentSequence())
            if (isCurrentGeneration(threadId, generation)) {
                // The generation is checked again inside update, because the state can change
                // between the outer check and this write.
                mutableState.update { current ->
                    if (isCurrentGeneration(threadId, generation)) {
                        withReconnectState(current, current.connectionStatus == ConnectionState.RECONNECTING)
                    } else {
                        current
                    }
                }
            }
            return
        }
        // Reached only when a terminal or error item arrived and this generation is still current.
        markStreamFinished(threadId, generation)
    }
