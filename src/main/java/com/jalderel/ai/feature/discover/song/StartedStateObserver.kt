/*
 * Runs a new SongDetailStateCollector for the activity on every entry to STARTED and cancels it
 * when the activity stops.
 */
package com.jalderel.ai.feature.discover.song

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * 在 STARTED 状态下运行 SongDetailStateCollector。
 */
internal suspend fun SongDetailActivity.observeStartedState() {
    repeatOnLifecycle(Lifecycle.State.STARTED) { SongDetailStateCollector(this@observeStartedState).collectState() }
}
