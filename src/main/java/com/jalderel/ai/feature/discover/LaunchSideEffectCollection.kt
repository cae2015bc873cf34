/*
 * Collects side effects only while the view is at least STARTED, stopping on stop, restarting on
 * start and suspending until the view is destroyed.
 */
package com.jalderel.ai.feature.discover

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LaunchSideEffectCollection(
    private val fragment: DiscoverFragment,
) {
    suspend fun execute() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectSideEffectsJob(fragment).execute()
        }
    }
}
