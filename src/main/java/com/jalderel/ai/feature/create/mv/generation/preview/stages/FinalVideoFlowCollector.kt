package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationMarker

/** Collects the merge outcome events (MergeFailed, MergeTimedOut) for as long as the calling scope is active. */
internal suspend fun FinalVideoFragment.FinalVideoFlowCollector() {
    // Each event is handled to completion before the next one is collected.
    viewModel.statusEvents.collect { if (it is MvGenerationMarker) FinalVideoCollector(this, 1).emit(it) }
}
