package com.jalderel.ai.feature.detail

import androidx.slidingpanelayout.widget.ScreenStateCollector

/**
 * Forwards every emitted state to a ScreenStateCollector built with the activity.
 */
class WorkDetailStateCollector(
    private val activity: WorkDetailActivity
) {
    suspend fun run() {
        // The state flow never completes, so this only ends by cancellation
        activity.viewModel.state.collect(ScreenStateCollector(activity, 18))
    }

}
