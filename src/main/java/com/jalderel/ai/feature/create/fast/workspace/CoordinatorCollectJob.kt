package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderUiState
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderViewModel

internal suspend fun FastWorkspaceHostFragment.collectCoordinator(coordinator: FastFinalRenderViewModel) {
    // Renders only while the view is at least STARTED, restarting collection after each stop.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        coordinator.uiState.collect { state -> renderCoordinatorState(state) }
    }
}

/** One render state into the final preview, its rendered MP4 and the pending downloads (PreviewFlowCollector kind 0). */
internal suspend fun FastWorkspaceHostFragment.renderCoordinatorState(state: FastFinalRenderUiState) =
    PreviewFlowCollector(this, 0).emit(state)
