package com.jalderel.ai.feature.create.fast.final_

internal class NextGenerationSwitch(
    private val viewModel: FastFinalRenderViewModel,
    private val next: FastFinalRenderRequest,
    private val nextGeneration: Long
) {
    suspend operator fun invoke() {
        // A render attempt moving to the next generation loads its state as an active attempt.
        viewModel.loadRenderState(
            request = next,
            requestGeneration = nextGeneration,
            activeAttempt = true
        )
    }
}
