/*
 * Sends the viewModel's side effects to a SongDetailCollector for this activity.
 */
package com.jalderel.ai.feature.discover.song

/**
 * 收集 SideEffect。
 */
internal suspend fun SongDetailActivity.collectSideEffects() {
    viewModel.sideEffects.collect(SongDetailCollector(this, 1))
}
