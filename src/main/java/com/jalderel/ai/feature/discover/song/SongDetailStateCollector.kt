/*
 * Feeds the store's state flow into a mode-0 SongDetailCollector, suspending while collection
 * runs.
 */
package com.jalderel.ai.feature.discover.song

class SongDetailStateCollector(private val activity: SongDetailActivity) {
    suspend fun collectState() {
        activity.store.state.collect(SongDetailCollector(activity, 0))
    }
}
