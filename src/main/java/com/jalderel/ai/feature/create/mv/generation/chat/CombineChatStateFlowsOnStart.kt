/*
 * Runs the combined chat list collection under repeatOnLifecycle, cancelling it below STARTED and
 * starting it again each time the view is STARTED.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class CombineChatStateFlowsOnStart(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CombineChatStateFlows(fragment).collect()
        }
    }
}
