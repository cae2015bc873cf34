package com.jalderel.ai.feature.create.onbeat.generation

import kotlinx.coroutines.flow.FlowCollector

/** StageFlow mode 16: the onbeat preview host's wizard stage (ScreenStateCollector kind 13). */
class StageFlowMode16Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<GenerationUiState> {
    override suspend fun emit(value: GenerationUiState) = downstream.emit(value.wizardStageIndex)
}
