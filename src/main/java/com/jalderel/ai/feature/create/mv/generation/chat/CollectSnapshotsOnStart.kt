/*
 * Keeps snapshot collection alive only while the fragment's view is STARTED; leaving that state
 * cancels it, and re-entering it starts a fresh collection.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class CollectSnapshotsOnStart(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectSnapshots(fragment).collect()
        }
    }
}
