package com.jalderel.ai.feature.create.fast.agent

/**
 * The service Result is returned unchanged, so the caller handles any failure.
 */
private suspend fun FastAgentViewModel.AssetsLoader(threadId: String): Result<List<Asset>> =
        workspaceService.loadAssets(threadId)
