/*
 * Loads a thread's workspace state through workspaceService.loadState and passes its Result
 * through unchanged.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState

internal suspend fun AgentRepository.loadWorkspaceState(threadId: String): Result<FastWorkspaceState> =
    workspaceService.loadState(threadId)
