package com.jalderel.ai.feature.create.onbeat.params

import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState
import kotlinx.coroutines.flow.FlowCollector

/** StageFlow's default mode: the onbeat params screen's active tab (ScreenStateCollector kind 15). */
class StageFlowDefaultCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<GenerationUiState> {
    override suspend fun emit(value: GenerationUiState) = downstream.emit(value.activeTab)
}
