/*
 * Loads a thread's workspace assets by delegating to the view model's workspace service.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets

private suspend fun FastAgentViewModel.AssetsLoader(threadId: String): Result<FastWorkspaceAssets> =
        workspaceService.loadAssets(threadId)
