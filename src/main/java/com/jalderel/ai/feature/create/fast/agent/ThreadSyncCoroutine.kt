/*
 * Starts the thread's message, state and asset loads concurrently. It then applies them in that
 * fixed order with the given generation, waiting for each load only when its turn comes.
 */
package com.jalderel.ai.feature.create.fast.agent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

private suspend fun CoroutineScope.threadSync(
    repository: AgentRepository,
    threadId: String,
    generation: Long,
) {
    val messagesDeferred = async { repository.loadMessages(threadId) }
    val stateDeferred = async { repository.loadState(threadId) }
    val assetsDeferred = async { repository.loadAssets(threadId) }

    repository.applyMessages(threadId, generation, messagesDeferred.await())
    repository.applyState(threadId, generation, stateDeferred.await(), reportFailure = true)
    repository.applyAssets(threadId, generation, assetsDeferred.await(), reportFailure = true)
}
