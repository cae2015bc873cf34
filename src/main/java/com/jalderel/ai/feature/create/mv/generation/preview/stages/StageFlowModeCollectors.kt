package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

// StageFlow modes 3..15: each forwards one field of MvGenerationUiState to the stage that shows it.

/** StageFlow mode 3: CreativeBriefFragment (ScreenStateCollector kind 6). */
class StageFlowMode3Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.creativeBrief)
}

/** StageFlow mode 4: FinalVideoFragment. */
class StageFlowMode4Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.finalVideo)
}

/** StageFlow mode 5: InputAnalysisFragment (ScreenStateCollector kind 7): the prompt and its analysis. */
class StageFlowMode5Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.userPrompt to value.inputAnalysis)
}

/** StageFlow mode 6: MusicAnalysisFragment (ScreenStateCollector kind 8). */
class StageFlowMode6Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.musicAnalysisFull)
}

/** StageFlow mode 7: the references stage: reference items by id. */
class StageFlowMode7Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.referenceImageItems)
}

/** StageFlow mode 8: the references stage: uploaded references. */
class StageFlowMode8Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.references)
}

/** StageFlow mode 9: ScenePlanningFragment: planned scenes. */
class StageFlowMode9Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.sceneItems)
}

/** StageFlow mode 10: ScenePlanningFragment: scene cards. */
class StageFlowMode10Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.scenes)
}

/** StageFlow mode 11: ShotPlanningFragment: planned shots. */
class StageFlowMode11Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.shotItems)
}

/** StageFlow mode 12: ShotPlanningFragment: shot cards. */
class StageFlowMode12Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.shots)
}

/** StageFlow mode 13: StoryboardFragment: storyboard frames. */
class StageFlowMode13Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.storyboard)
}

/** StageFlow mode 14: StyleFrameworkFragment (ScreenStateCollector kind 10). */
class StageFlowMode14Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.styleFramework)
}

/** StageFlow mode 15: VideoClipsFragment: video clips. */
class StageFlowMode15Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) = downstream.emit(value.clips)
}
