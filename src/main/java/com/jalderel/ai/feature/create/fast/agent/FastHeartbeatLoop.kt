/*
 * Polls every five seconds while the given generation is still current for the thread. On each
 * pass it gathers the auto-update, run, streaming and timing state and lets
 * FastAgentHeartbeatPolicy decide whether to call refreshStatus.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentHeartbeatPolicy
import kotlinx.coroutines.delay

suspend fun AgentRepository.runHeartbeatLoop(threadId: String, generation: Long) {
  while (isCurrentGeneration(threadId, generation)) {
    delay(5000L)
    // Rechecked after the delay so that a loop replaced during the wait never refreshes.
    if (!isCurrentGeneration(threadId, generation)) return
    val kind = agentKind
    // autoUpdating is read under stateLock.
    val isAutoUpdating = synchronized(stateLock) { autoUpdating }
    val runInProgress = sessionState.value.isRunInProgress()
    val isStreamingActive = streamActive && streamJob?.isActive == true
    val now = clock()
    if (FastAgentHeartbeatPolicy.shouldRefresh(
        kind,
        isAutoUpdating,
        runInProgress,
        isStreamingActive,
        now,
        lastSuccessAt,
        lastFailureAt,
      )
    ) refreshStatus(threadId, generation)
  }
}
