/*
 * Builds a stage flow from the ViewModel's UI state, skips consecutive equal values and hands each
 * new one to a screen-state collector bound to the fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun MusicAnalysisCollectJob(fragment: MusicAnalysisFragment) {
    val viewModel = fragment.viewModel
    val upstream = viewModel.uiStateFlow
    StageFlow(upstream, 6)
        .distinctUntilChanged()
        .collect(androidx.slidingpanelayout.widget.ScreenStateCollector(fragment, 8))
}
