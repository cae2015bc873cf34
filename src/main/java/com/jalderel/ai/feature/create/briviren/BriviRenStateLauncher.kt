/*
 * Renders each store state while the activity is at least started, stopping collection when it
 * stops.
 */
package com.jalderel.ai.feature.create.briviren

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BriviRenTaskActivity.launchStateCollector() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        store.state.collect { state -> render(state) }
    }
}
