/*
 * Forwards each storyboard UI state from the final render view model to the fragment. run stays
 * suspended while the flow emits, and cancelling its coroutine stops the forwarding.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderViewModel

internal class StoryboardFlowCollectorJob(
    private val coordinator: FastFinalRenderViewModel,
    private val fragment: FastWorkspaceHostFragment) {
    suspend fun run() {
        coordinator.uiState.collect {
            fragment.onStoryboardUiState(it)
        }
    }
}
