package com.jalderel.ai.ui.widgets.music

/**
 * Suspends until the fragment's platform config loading completes.
 */
class MusicPickerLoadCollector(
    private val fragment: MusicPickerFragment,
) {
    suspend fun collect() {
        // Returns only once loadPlatformConfigs has finished.
        fragment.loadPlatformConfigs()
    }
}
