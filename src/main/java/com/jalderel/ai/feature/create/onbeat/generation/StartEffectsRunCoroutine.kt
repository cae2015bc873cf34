/*
 * Starts a session's effects-agent run with empty input and streams its events into
 * handleStreamEvent; a stream failure sets sessionStartError instead.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import android.util.Log
import com.jalderel.ai.spec.agent.AgentName
import java.util.UUID
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

internal suspend fun OnbeatGenerationViewModel.startEffectsRun() {
    val runId = UUID.randomUUID().toString()
    val body = com.jalderel.ai.feature.create.mv.generation.buildRunAgentInput("", sessionId, runId)
    // The starting flag is cleared before streaming begins, not when the first event arrives.
    mutableUiState.update { it.copy(isSessionStarting = false) }
    chatStreamService.streamSession(AgentName.EFFECTS_AGENT, body)
        .catch { e ->
            Log.e("OnbeatSse", "effects_agent stream failed: ${e.message}", e)
            // A stream failure is shown as a session start error.
            mutableUiState.update {
                it.copy(
                    sessionStartError = app.quadavik.ui.MetadataDecoders(),
                )
            }
        }
        .collect(::handleStreamEvent)
}
