package com.jalderel.ai.feature.create.mv.generation.preview.stages

/**
 * Feeds the view model's merge-in-progress state into the final video view,
 * switching between the player content and the demo view.
 */
internal suspend fun collectFinalVideoMerge(fragment: FinalVideoFragment) {
    // Suspends for as long as the flow runs; the caller's scope decides when it stops.
    fragment.viewModel.isMergeInProgressFlow.collect(FinalVideoCollector(fragment, 0))
}
