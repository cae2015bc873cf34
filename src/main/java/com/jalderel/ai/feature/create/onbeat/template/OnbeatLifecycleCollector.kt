/*
 * Feeds the service's current session to a SessionCollector while this activity is started.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun OnbeatTemplateActivity.collectLifecycle() {
    // Collection stops when the activity stops and restarts on each new start.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        service.currentSession.collect(SessionCollector(this@collectLifecycle))
    }
}
