package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Collects the current session while the activity is at least started. */
internal suspend fun MvAgentActivity.observeSessionLifecycle() {
    // Collection is cancelled below STARTED and the session flow is collected again when STARTED
    // returns.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        sessionService.currentSession.collect(MvAgentSessionCollector(this@observeSessionLifecycle))
    }
}
