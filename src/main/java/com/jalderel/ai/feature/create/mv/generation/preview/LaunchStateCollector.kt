/*
 * Feeds a StageFlow built over the view model's uiStateFlow into StepCollector(fragment, 0), but
 * only while the fragment's view is at least STARTED.
 */
package com.jalderel.ai.feature.create.mv.generation.preview

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

class LaunchStateCollector(private val fragment: PreviewHostFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // distinctUntilChanged skips values equal to the previous one, while each restart
            // begins a fresh collection whose first value always passes through.
            StageFlow(fragment.viewModel.uiStateFlow, 2).distinctUntilChanged().collect(StepCollector(fragment, 0))
        }
    }
}
