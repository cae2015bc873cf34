/*
 * Starts three repository loads for one thread at once in the caller's scope, then applies each
 * result in turn, all tagged with the same generation.
 */
package com.jalderel.ai.feature.create.fast.agent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.launchAgentRun(
    repository: AgentRepository,
    threadId: String,
    generation: Long,
) {
    val messagesDeferred = async { repository.loadAgentMessages(threadId) }
    val workspaceDeferred = async { repository.refreshWorkspaceState(threadId) }
    val assetsDeferred = async { repository.loadAssets(threadId) }

    // Awaits in a fixed order, so messages apply first and a slow message load holds back the
    // other two.
    repository.applyMessages(threadId, generation, messagesDeferred.await())
    repository.applyState(
        threadId = threadId,
        generation = generation,
        result = workspaceDeferred.await(),
        reportFailure = true,
    )
    repository.applyAssets(
        threadId = threadId,
        generation = generation,
        result = assetsDeferred.await(),
        reportFailure = true,
    )
}
