/*
 * Starts command collection each time the activity reaches STARTED and cancels it when the
 * activity drops below that state.
 */
package com.jalderel.ai.feature.discover.song

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * 在 STARTED 状态下收集 Command。
 */
internal suspend fun SongDetailActivity.observeStartedCommands() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeCommands()
    }
}
