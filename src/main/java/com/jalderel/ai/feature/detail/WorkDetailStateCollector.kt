package com.jalderel.ai.feature.detail

import androidx.slidingpanelayout.widget.a_2

/**
 * Forwards every emitted state to an a_2 built with the activity.
 */
class WorkDetailStateCollector(
    private val activity: WorkDetailActivity
) {
    suspend fun run() {
        // The state flow never completes, so this only ends by cancellation
        activity.viewModel.state.collect(a_2(activity, 18))
    }

}
