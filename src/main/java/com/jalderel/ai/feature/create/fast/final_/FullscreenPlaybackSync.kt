package com.jalderel.ai.feature.create.fast.final_

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Follows the preview state while the dialog's view is at least started.
internal suspend fun FastFinalFullscreenPlayerDialogFragment.collectPlaybackState() {
    // The collection is cancelled when the view stops, and it starts again each time the view
    // returns to STARTED.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.uiState.collect(FastFinalRenderStateCollector(this@collectPlaybackState, 0))
    }
}
