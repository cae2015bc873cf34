/*
 * Collects side effects only while the activity is at least STARTED, and restarts collection each
 * time it returns to that state.
 */
package com.jalderel.ai.feature.discover.song

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * 在 STARTED 状态下收集 SideEffect。
 */
internal suspend fun SongDetailActivity.observeStartedSideEffects() {
    repeatOnLifecycle(Lifecycle.State.STARTED) { collectSideEffects() }
}
