package com.jalderel.ai.feature.create.mv.generation

import com.jalderel.ai.spec.agent.ChatCommand
import com.jalderel.ai.spec.agent.ModifyStepResourceParams

/** Sends a CHANGE command for a step resource and streams the response. */
internal suspend fun MvAgentGenerationViewModel.modifyStepResourceAction(
    params: ModifyStepResourceParams,
    runId: String,
) {
    val bytes = buildRunAgentInput(
        ChatCommand.CHANGE.text,
        params,
        flowUuid,
        runId,
    )
    // Set before streaming so pendingBytes already holds this request body while streamSession
    // runs.
    pendingBytes = bytes
    streamSession(bytes)
}
