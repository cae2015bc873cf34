package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Repeats the side-effect collection while the fragment is at least STARTED.
 */
class MusicPickerStateCollector(private val fragment: MusicPickerFragment) {
    suspend fun collect() {
        // Each STARTED period gets a new collector, and collection is cancelled on STOP.
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.collectSideEffects()
        }
    }
}
