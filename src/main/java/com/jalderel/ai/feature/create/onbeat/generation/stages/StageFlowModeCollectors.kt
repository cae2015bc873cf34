package com.jalderel.ai.feature.create.onbeat.generation.stages

import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState
import kotlinx.coroutines.flow.FlowCollector

// StageFlow modes 17..19: each forwards the part of the onbeat generation state one stage shows.

/** StageFlow mode 17: the materials stage (MaterialsStateCollector2): the material and the prompt. */
class StageFlowMode17Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<GenerationUiState> {
    override suspend fun emit(value: GenerationUiState) = downstream.emit(value.material to value.prompt)
}

/** StageFlow mode 18: the music-matching stage (ScreenStateCollector kind 14): the segments and the selected segment id. */
class StageFlowMode18Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<GenerationUiState> {
    override suspend fun emit(value: GenerationUiState) = downstream.emit(value.segments to value.selectedSegmentId)
}

/** StageFlow mode 19: the post-production stage (PostProdStateCollector): the final video. */
class StageFlowMode19Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<GenerationUiState> {
    override suspend fun emit(value: GenerationUiState) = downstream.emit(value.finalVideo)
}
