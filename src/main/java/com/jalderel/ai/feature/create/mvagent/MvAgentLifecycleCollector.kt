/*
 * Collects store commands with MvAgentFlowCollector code 3 only while the activity is STARTED,
 * restarting collection each time it starts again.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class MvAgentLifecycleCollector(
    private val activity: MvAgentActivity,
) {
    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.store().commands.collect(MvAgentFlowCollector(activity, 3))
        }
    }
}
