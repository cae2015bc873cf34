/*
 * Fetches a thread's workspace state from workspaceService.loadState and returns the Result as is.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState

internal suspend fun AgentRepository.refreshWorkspaceState(threadId: String): Result<FastWorkspaceState> =
    workspaceService.loadState(threadId)
