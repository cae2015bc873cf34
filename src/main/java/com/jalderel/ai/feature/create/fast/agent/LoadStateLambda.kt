/*
 * Binds a workspace service to one thread, so that invoking the object loads that thread's state.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceService

class LoadStateLambda(
    private val repository: FastWorkspaceService,
    private val threadId: String,
) {
    suspend operator fun invoke() = repository.loadState(threadId)
}
