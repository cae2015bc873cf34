/*
 * Suspends while the dialog's view is at least started, refreshing the thumb icons each time the
 * view model's feedback states emit.
 */
package com.jalderel.ai.feature.create.mv

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StoryboardFrameStateObserver(private val fragment: StoryboardFrameDialogFragment) {
    suspend fun observe() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.viewModel.feedbackStates.collect {
                fragment.updateThumbIcons(
                )
            }
        }
    }
}
