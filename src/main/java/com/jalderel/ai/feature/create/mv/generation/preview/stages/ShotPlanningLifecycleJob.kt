package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import app.quadavik.ui.ShotRowAdapter

/**
 * While the shot-planning view is started, rebinds the adapter whenever the
 * shots or the shot count in the shared view model change.
 */
internal suspend fun collectShotPlanning(fragment: ShotPlanningFragment, adapter: ShotRowAdapter) {
    // The block is cancelled on stop and restarted on start, so the adapter is bound again with
    // current values.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Planned shots (StageFlow 11) and shot cards (StageFlow 12), each deduplicated first, so
        // unrelated state changes do not rebind the adapter.
        val shotsFlow = StageFlow(fragment.viewModelDelegate.value.uiStateFlow, 11).distinctUntilChanged()
        val shotCardsFlow = StageFlow(fragment.viewModelDelegate.value.uiStateFlow, 12).distinctUntilChanged()
        combine(shotsFlow, shotCardsFlow, ::Pair).collect(StageFlowCollector(2, fragment, adapter))
    }
}
