/*
 * Starts an agent run by handing the thread and generation straight to runAgent.
 */
package com.jalderel.ai.feature.create.fast.agent

internal suspend fun AgentRepository.startRunCoroutine(
    threadId: String,
    generation: Long,
) {
    runAgent(threadId, generation)
}
