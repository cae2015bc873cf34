/*
 * Renders every picker state while the fragment is at least STARTED.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LifecycleCollector(
    private val fragment: MusicPickerFragment,
) {
    suspend fun collect() {
        // Suspends until the fragment is destroyed, and restarts collection on each return to
        // STARTED.
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.pickerState.collect { state ->
                fragment.render(state)
            }
        }
    }
}
