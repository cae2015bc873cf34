package com.jalderel.ai.feature.create.fast.final_

internal class NextGenerationSwitch(
    private val viewModel: FastFinalRenderViewModel,
    private val next: FastFinalRenderRequest,
    private val nextGeneration: Long
) {
    suspend operator fun invoke() {
        // The memory cache refresh is always forced when moving to the next generation.
        viewModel.loadRenderState(
            request = next,
            generation = nextGeneration,
            forceRefreshMemoryCache = true
        )
    }
}
