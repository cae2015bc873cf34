package com.jalderel.ai.feature.create.mv.generation.preview.stages

/** Collects merge progress events for as long as the calling scope is active. */
internal suspend fun FinalVideoFragment.FinalVideoFlowCollector() {
    // Each event is handled to completion before the next one is collected.
    viewModel.mergeProgressEventsFlow.collect { FinalVideoCollector(it) }
}
