package com.jalderel.ai.feature.create.mv.generation.preview

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

/** StageFlow mode 2: forwards the state's currentStage (read by StepCollector kind 0). */
class StageFlowMode2Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.currentStage)
}
