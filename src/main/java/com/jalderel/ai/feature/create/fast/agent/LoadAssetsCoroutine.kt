/*
 * Loads a thread's workspace assets by delegating to workspaceService, returning its Result as is.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets

suspend fun FastAgentViewModel.loadAssets(
  threadId: String,
): Result<FastWorkspaceAssets> =
  workspaceService.loadAssets(threadId)
