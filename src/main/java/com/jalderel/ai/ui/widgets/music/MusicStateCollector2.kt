/*
 * Forwards each state from the fragment's store to a ScreenStateCollector, suspending for as long
 * as collection runs.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.slidingpanelayout.widget.ScreenStateCollector

internal class MusicStateCollector2(
    private val fragment: MusicPickerFragment,
) {
    suspend fun collectState() {

        fragment.getStore().state.collect(ScreenStateCollector(fragment, 21))
    }
}
