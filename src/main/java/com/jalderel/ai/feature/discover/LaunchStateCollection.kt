/*
 * Collects state only while the view is at least STARTED, so each restart redraws the screen from
 * the current state.
 */
package com.jalderel.ai.feature.discover

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LaunchStateCollection(
    private val fragment: DiscoverFragment,
) {
    suspend fun execute() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectStateJob(fragment).execute()
        }
    }
}
