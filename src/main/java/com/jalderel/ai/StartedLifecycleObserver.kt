package com.jalderel.ai

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StartedLifecycleObserver(private val activity: MainActivity) {
    // Collects logout events from the shared event flow while the activity is at least STARTED.
    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Because this block's scope is passed in, unregister launches are cancelled once the
            // activity drops below STARTED.
            activity.sharedEventHolder.readOnlyFlow
                .collect(LogoutEventFilter(LogoutEventCollector(this, activity)))
        }
    }
}
