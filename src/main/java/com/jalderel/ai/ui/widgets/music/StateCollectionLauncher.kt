/*
 * Collects the store's state only while the fragment is at least STARTED, restarting with a fresh
 * collector each time it starts again.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class StateCollectionLauncher(
    private val fragment: MusicPickerFragment,
) {
    suspend fun start() {
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            MusicStateCollector2(fragment).collectState()
        }
    }
}
