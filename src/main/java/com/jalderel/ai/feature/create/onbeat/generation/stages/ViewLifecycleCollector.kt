/*
 * Collects the view model's UI state while the fragment's view is at least STARTED and feeds it to
 * a screen-state collector.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class ViewLifecycleCollector(
    private val fragment: MusicMatchingFragment,
) {
    suspend operator fun invoke() {
        val viewLifecycleOwner = fragment.viewLifecycleOwner
        val state = Lifecycle.State.STARTED
        // Collection is cancelled when the view drops below STARTED and restarts when it returns,
        // and consecutive equal values are skipped.
        viewLifecycleOwner.repeatOnLifecycle(state) {
            val uiState = fragment.viewModel.uiState

            StageFlow(uiState, 18).distinctUntilChanged().collect(androidx.slidingpanelayout.widget.ScreenStateCollector(fragment, 14))
        }
    }
}
