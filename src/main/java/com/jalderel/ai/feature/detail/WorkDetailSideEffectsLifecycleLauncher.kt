/*
 * Collects side effects only while the activity is at least STARTED. Collection is cancelled on
 * stop and restarted on the next start, and run suspends until destroyed.
 */
package com.jalderel.ai.feature.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class WorkDetailSideEffectsLifecycleLauncher(
    private val activity: WorkDetailActivity
) {
    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {

            WorkDetailSideEffectsCollector(
                activity = activity
            ).run()
        }
    }

}
