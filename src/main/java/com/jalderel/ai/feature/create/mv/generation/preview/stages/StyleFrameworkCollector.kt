package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.slidingpanelayout.widget.ScreenStateCollector
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class StyleFrameworkCollector(private val fragment: StyleFrameworkFragment) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled, which
     * repeatOnLifecycle does on stop.
     */
    suspend fun collectStyleFramework() {
        // The int arguments pick the branch of the shared flow and collector classes.
        StageFlow((fragment.viewModelDelegate.value as MvAgentGenerationViewModel).uiStateFlow, 14).distinctUntilChanged()
            .collect(ScreenStateCollector(fragment, 10))
    }
}
