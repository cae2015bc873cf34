package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.quadavik.ui.ShotRowAdapter

/**
 * While the shot-planning view is started, rebinds the adapter whenever the
 * shots or the shot count in the shared view model change.
 */
internal suspend fun collectShotPlanning(fragment: ShotPlanningFragment, adapter: ShotRowAdapter) {
    // The block is cancelled on stop and restarted on start, so the adapter is bound again with
    // current values.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        val shotsFlow = fragment.viewModel.uiStateFlow.map { it.shots }.distinctUntilChanged()
        val shotCountFlow = fragment.viewModel.uiStateFlow.map { it.shotCount }.distinctUntilChanged()
        // Each field is deduplicated first, so unrelated state changes do not rebind the adapter.
        combine(shotsFlow, shotCountFlow, ::Pair).collect { (shots, shotCount) ->
            adapter.bind(shots = shots, shotCount = shotCount)
        }
    }
}
