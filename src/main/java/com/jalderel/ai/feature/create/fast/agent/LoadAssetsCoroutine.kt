/*
 * Loads a thread's workspace assets by delegating to workspaceService, returning its Result as is.
 */
package com.jalderel.ai.feature.create.fast.agent

suspend fun FastAgentViewModel.loadAssets(
  threadId: String,
): Result<List<FastChatWorkspaceAsset>> =
  workspaceService.loadAssets(threadId)
