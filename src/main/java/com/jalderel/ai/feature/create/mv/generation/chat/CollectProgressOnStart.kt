/*
 * Runs progress collection under repeatOnLifecycle: it is cancelled when the view drops below
 * STARTED and relaunched when the view is STARTED again.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class CollectProgressOnStart(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectProgress(fragment).collect()
        }
    }
}
