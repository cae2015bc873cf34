/*
 * Passes each view model state emission to collectFastGuideState while the activity is at least
 * STARTED, restarting collection after each stop.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

suspend fun MvAgentActivity.collectMvAgentState() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch { vm.state.collect { collectFastGuideState(it, activity = this@collectMvAgentState) } }
    }
}
