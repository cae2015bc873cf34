/*
 * Maps each UI state to a pair of its user prompt and its input analysis, which may be null, and
 * forwards that pair downstream.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import com.jalderel.ai.spec.agent.preview.InputAnalysisData
import kotlinx.coroutines.flow.FlowCollector

class InputPairEmitter(
    val downstream: FlowCollector<Pair<String, InputAnalysisData?>>,
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        downstream.emit(value.userPrompt to value.inputAnalysis)
    }
}
