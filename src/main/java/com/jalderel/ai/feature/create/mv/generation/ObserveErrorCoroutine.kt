/*
 * Feeds each isFinalizing value to a MvGenerationStateCollector tagged 2.
 */
package com.jalderel.ai.feature.create.mv.generation

internal suspend fun MvAgentGenerationActivity.observeErrorCoroutine() {
    viewModel.isFinalizing.collect(MvGenerationStateCollector(this, 2))
}
