/*
 * Collects view-model stage state whenever the final-video view is STARTED, cancelling when it
 * drops below.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun FinalVideoFragment.runFinalVideoLifecycle() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Consecutive equal values are dropped, and each value must cast to ClipSelectionState or
        // the cast throws.
        StageFlow(viewModel.uiStateFlow, 4).distinctUntilChanged()
            .collect { CoverThumbnailCollector(this@runFinalVideoLifecycle).emit(it as app.quadavik.ui.ClipSelectionState<*>) }
    }
}
