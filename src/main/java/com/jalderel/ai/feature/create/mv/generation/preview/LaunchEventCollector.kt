/*
 * Collects the view model's stageNumber into StepCollector(fragment, 1) only while the fragment's
 * view is at least STARTED, restarting on each start and suspending until the view is destroyed.
 */
package com.jalderel.ai.feature.create.mv.generation.preview

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class LaunchEventCollector(private val fragment: PreviewHostFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.viewModel.stageNumber.collect(StepCollector(fragment, 1))
        }
    }
}
