/*
 * Runs UI state collection only between the view's STARTED and STOPPED states, relaunching it on
 * every return to STARTED.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class CollectUiStateOnStart(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectUiState(fragment).collect()
        }
    }
}
