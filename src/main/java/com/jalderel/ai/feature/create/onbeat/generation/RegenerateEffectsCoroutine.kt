/*
 * Streams an effects-agent regenerate run for the changed step resources, sending events to
 * handleStreamEvent and failures to handleStreamError.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import com.jalderel.ai.spec.agent.AgentName
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import java.util.UUID
import kotlinx.coroutines.flow.catch

internal suspend fun OnbeatGenerationViewModel.regenerateEffects(params: ModifyStepResourceParams) {
    // Each call gets a new run id, so two regenerations never share one.
    val runId = UUID.randomUUID().toString()
    val body = buildRegenerateRunRequest("regenerate", params, sessionId, runId)
    chatStreamService.streamSession(AgentName.EFFECTS_AGENT, body)
        .catch(::handleStreamError)
        .collect(::handleStreamEvent)
}
