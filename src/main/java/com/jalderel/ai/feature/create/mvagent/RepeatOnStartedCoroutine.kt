/*
 * Runs capability observation while the activity is at least STARTED, cancelling it on stop and
 * relaunching it on the next start.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun repeatOnStarted(activity: MvAgentActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeCapabilities(activity)
    }
}
