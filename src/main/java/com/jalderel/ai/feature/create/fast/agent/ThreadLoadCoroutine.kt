/*
 * Loads a thread's messages and applies them to the owner. It then resumes the active run only if
 * this generation is still current, the stream has not finished and an active run id resolves.
 */
package com.jalderel.ai.feature.create.fast.agent

private class ThreadLoadCoroutine(
    private val owner: AgentRepository,
    private val threadId: String,
    private val generation: Long,
) {
    suspend fun run() {
        val messages = owner.agentService.loadMessages(threadId)
        owner.applyLoadedMessages(threadId, generation, messages)
        if (
            owner.isCurrentGeneration(threadId, generation) &&
            !owner.chatState.value.streamFinished &&
            owner.chatState.value.resolveActiveRunId() != null
        ) {
            owner.resumeActiveRun(threadId, generation)
        }
    }
}
