/*
 * Feeds each lastError value to a MvGenerationStateCollector tagged 1.
 */
package com.jalderel.ai.feature.create.mv.generation

internal suspend fun MvAgentGenerationActivity.observeRetryCoroutine() {
    viewModel.lastError.collect(MvGenerationStateCollector(this, 1))
}
