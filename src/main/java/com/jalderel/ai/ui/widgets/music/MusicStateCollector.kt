/*
 * Feeds AudioPreviewPool state into a PlayerStateCollector for the fragment, suspending while it
 * collects.
 */
package com.jalderel.ai.ui.widgets.music

import app.player.state.AudioPreviewPool

internal suspend fun MusicStateCollector(fragment: MusicPickerFragment) {
    AudioPreviewPool.state.collect(PlayerStateCollector(fragment))
}
