/*
 * Runs the presentation collection only while the fragment's view is at least STARTED, restarting
 * it each time the view returns to STARTED.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class CollectPresentationOnStart(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        // The view lifecycle owner is used so that collection stops with the view rather than the
        // fragment.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectPresentation(fragment).collect()
        }
    }
}
