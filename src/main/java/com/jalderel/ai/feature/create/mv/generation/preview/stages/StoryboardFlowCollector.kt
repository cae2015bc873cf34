package com.jalderel.ai.feature.create.mv.generation.preview.stages

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.quadavik.ui.StoryboardFrameAdapter

/** Combines distinct storyboard states with the feedback states and hands each pair to the adapter. */
internal suspend fun StoryboardFragment.StoryboardFlowCollector(
    adapter: StoryboardFrameAdapter,
) {
    // Emits only once both flows have produced a value, then again on any change to either;
    // repeated storyboard values are dropped first.
    combine(
        viewModel.uiStateFlow.map { it.storyboard }.distinctUntilChanged(),
        viewModel.feedbackStates,
        ::Pair,
    ).collect { pair ->
        StageFlowCollector(3, adapter, this).emit(pair)
    }
}
