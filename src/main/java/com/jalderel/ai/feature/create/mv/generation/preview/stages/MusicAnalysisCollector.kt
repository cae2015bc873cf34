/*
 * Maps each generation UI state to its full music analysis and emits that downstream; when the
 * analysis is absent, the downstream receives null.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.spec.agent.preview.MusicAnalysisData

class MusicAnalysisCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<@JvmSuppressWildcards MusicAnalysisData?>
) : kotlinx.coroutines.flow.FlowCollector<com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState> {
    override suspend fun emit(value: com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState) {
        downstream.emit(value.musicAnalysisFull)
    }
}
