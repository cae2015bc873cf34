/*
 * Collects AppStateHolder state into FastAgentConnection.collector only while the activity is
 * started, cancelling on stop and restarting on start.
 */
package com.jalderel.ai

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import appstate.AppStateHolder

internal object CacheLifecycleCollector {
    suspend fun run(activity: MainActivity) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            AppStateHolder.stateFlow.collect(FastAgentConnection.collector)
        }
    }
}
