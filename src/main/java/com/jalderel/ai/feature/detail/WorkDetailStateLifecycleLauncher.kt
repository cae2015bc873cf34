/*
 * Collects view-model state only while the activity is started. A stopped screen gets no state
 * updates until collection restarts on the next start.
 */
package com.jalderel.ai.feature.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class WorkDetailStateLifecycleLauncher(
    private val activity: WorkDetailActivity
) {
    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {

            WorkDetailStateCollector(
                activity = activity
            ).run()
        }
    }

}
