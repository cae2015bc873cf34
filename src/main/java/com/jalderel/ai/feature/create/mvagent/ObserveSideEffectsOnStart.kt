/*
 * Sends side effects from p() to handleSideEffect while the activity is at least STARTED;
 * collection stops when the activity stops and restarts when it starts again.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun MvAgentActivity.observeSideEffectsOnStart() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        p().sideEffects.collect(::handleSideEffect)
    }
}
