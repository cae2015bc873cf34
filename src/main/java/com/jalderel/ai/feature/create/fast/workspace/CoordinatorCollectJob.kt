package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderViewModel

internal suspend fun FastWorkspaceHostFragment.collectCoordinator(coordinator: FastFinalRenderViewModel) {
    // Renders only while the view is at least STARTED, restarting collection after each stop.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        coordinator.uiState.collect { state -> state?.let(::onStoryboardUiState) }
    }
}
