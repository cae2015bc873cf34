/*
 * Turns each UI state into a progress step by checking the pipeline outputs in a fixed order, then
 * forwards that number downstream.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.flow.FlowCollector
import app.quadavik.ui.SuccessState

/**
 * Custom FlowCollector that maps MvGenerationUiState to a numeric step count (1..10).
 */
class StepCountMapper(
    private val upstream: FlowCollector<Int>,
    model: MvAgentGenerationViewModel
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        // Each line keeps the previous value unless its own output is present, so the latest stage
        // present wins even if earlier ones are null; non-empty clips with no inputAnalysis give
        // 9.
        val step = value.inputAnalysis?.let { 1 } ?: 0
        val step2 = value.musicAnalysisFull?.let { 2 } ?: step
        val step2_5 = value.styleFramework?.let { 3 } ?: step2
        val step3 = value.creativeBrief?.let { 4 } ?: step2_5
        val step4 = if (value.referenceImageItems.isNotEmpty()) 5 else step3
        val step5 = if (value.sceneItems.isNotEmpty() || value.scenes is SuccessState) 6 else step4
        val step6 = if (value.shotItems.isNotEmpty() || value.shots is SuccessState) 7 else step5
        val step7 = if (value.storyboard is SuccessState) 8 else step6
        val step7_5 = if (value.clips.isNotEmpty()) 9 else step7
        // A successful finalVideo with a blank videoUrl does not count, so the step stays at 9 or
        // lower.
        val step8 = if (value.finalVideo is SuccessState && value.finalVideo.data.videoUrl.isNotBlank()) 10 else step7_5
        // No outputs gives 0, which becomes 1, so downstream never sees 0.
        upstream.emit(step8.takeIf { it > 0 }?.coerceAtMost(10) ?: 1)
    }
}
