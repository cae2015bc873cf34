package com.jalderel.ai.feature.create.fast.agent

import kotlinx.coroutines.flow.update

/**
 * Performs a single recovery check for a thread. It first refreshes the thread snapshot.
 * If a snapshot part failed to load, a pending reconnect is marked as an error.
 * Otherwise the stream is resumed when an active run exists and the stream has not
 * finished yet, and the thread is treated as finished in every other case.
 */
class ReconnectCheckAction(
    private val repository: AgentRepository,
    private val threadId: String,
    private val generation: Long
) {
    suspend fun run() {

        // A newer generation may have started while the refresh was suspended; its state must not
        // be touched by this older check.
        repository.refreshThreadSnapshot(threadId, generation)
        if (!repository.isCurrentGeneration(threadId, generation)) {
            return
        }

        val snapshotState = repository.uiState.value
        val hasFatalFailure =
            snapshotState.messagesStatus == AgentPhase.ERROR ||
                snapshotState.stateStatus == AgentPhase.ERROR ||
                snapshotState.assetsStatus == AgentPhase.ERROR

        if (hasFatalFailure) {
            if (!repository.isCurrentGeneration(threadId, generation)) {
                return
            }
            // A reconnect still in progress for the current generation ends in an error
            repository.mutableUiState.update { current ->
                if (!repository.isCurrentGeneration(threadId, generation)) {
                    current
                } else {
                    current.copy(
                        connectionStatus = if (current.connectionStatus == ConnectionState.RECONNECTING) {
                            ConnectionState.ERROR
                        } else {
                            current.connectionStatus
                        }
                    )
                }
            }
            return
        }
        // A finished stream, or no active run to resume, ends the thread through the normal finish
        // event instead of reconnecting.
        if (snapshotState.streamFinished || snapshotState.resolveActiveRunId() == null) {
            repository.handleStreamEvent(
                threadId,
                generation,
                FinishedEvent
            )
            return
        }
        repository.resumeStream(threadId, generation)
    }
}
