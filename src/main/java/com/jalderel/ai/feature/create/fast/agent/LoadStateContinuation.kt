/*
 * Wraps workspaceService.loadState(threadId) in a suspend CoroutineScope lambda; nothing loads
 * until the caller invokes it.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState
import kotlinx.coroutines.CoroutineScope

fun FastAgentRepository.loadStateBlock(threadId: String): suspend CoroutineScope.() -> Result<FastWorkspaceState?> = {
    workspaceService.loadState(threadId)
}
