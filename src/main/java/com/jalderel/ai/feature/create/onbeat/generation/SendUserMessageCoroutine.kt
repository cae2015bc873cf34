/*
 * Sends the user's text to the effects agent as a run in the current session and passes each
 * streamed event to handleStreamEvent.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import android.util.Log
import app.chat.items.LoadingWaveItem
import com.jalderel.ai.spec.agent.AgentName
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

internal suspend fun OnbeatGenerationViewModel.sendUserMessage(text: String, runId: String) {
    val body = com.jalderel.ai.feature.create.mv.generation.buildRunAgentInput(text, sessionId, runId)
    chatStreamService.streamSession(AgentName.EFFECTS_AGENT, body)
        .catch { e ->
            Log.e("OnbeatSse", "sendUserMessage stream failed: ${e.message}", e)
            // On failure, loading-wave items are removed so the chat stops showing a pending
            // reply; the error is only logged.
            mutableMessages.update { list -> list.filterNot { it is LoadingWaveItem } }
        }
        .collect(::handleStreamEvent)
}
