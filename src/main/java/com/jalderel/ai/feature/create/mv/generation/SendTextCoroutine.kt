/*
 * Builds the run input from text, flowUuid and runId, keeps it in pendingBytes, then streams it.
 */
package com.jalderel.ai.feature.create.mv.generation


internal suspend fun MvAgentGenerationViewModel.sendTextCoroutine(text: String, runId: String) {
    val atomBytes = buildRunAgentInput(text, flowUuid, runId)
    pendingBytes = atomBytes
    streamSession(atomBytes)
}
