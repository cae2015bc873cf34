package com.jalderel.ai.feature.create.fast.agent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads state and assets in parallel, then applies the state result before the assets result.
internal suspend fun CoroutineScope.loadThreadCoroutine(viewModel: FastAgentViewModel, threadId: String, generation: Long) {
    val stateDeferred = async { viewModel.loadStateLambda(threadId) }
    val assetsDeferred = async { viewModel.loadAssetsLambda(threadId) }
    // Both loads already run concurrently; awaiting state first fixes the order, so assets are
    // applied after state even when they finish earlier.
    viewModel.applyStateResult(threadId, generation, stateDeferred.await(), false)
    viewModel.applyAssetsResult(threadId, generation, assetsDeferred.await(), false)
}
