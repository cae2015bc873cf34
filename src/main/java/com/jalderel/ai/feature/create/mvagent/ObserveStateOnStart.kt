/*
 * Renders each state from p() while the activity is at least STARTED; collection starts again
 * after each stop and restart.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun MvAgentActivity.observeStateOnStart() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        p().state.collect(::render)
    }
}
