/*
 * Reads the view model's UI state through a StageFlow, drops consecutive equal values, and hands
 * each new value to a ScreenStateCollector bound to this fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.slidingpanelayout.widget.ScreenStateCollector
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class InputAnalysisCollector(
    private val fragment: InputAnalysisFragment,
) {
    suspend fun collectInputAnalysis() {
        StageFlow(fragment.viewModel.uiStateFlow, 5).distinctUntilChanged()
            .collect(ScreenStateCollector(fragment, 7))
    }
}
