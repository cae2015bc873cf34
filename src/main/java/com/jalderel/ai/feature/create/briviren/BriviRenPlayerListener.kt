/*
 * Forwards player events to the activity's readiness and error flags and refreshes its playback UI
 * after every event.
 */
package com.jalderel.ai.feature.create.briviren

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class BriviRenPlayerListener(
    private val activity: BriviRenTaskActivity,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only STATE_READY changes the flags; every other state keeps the previous values.
        if (playbackState == Player.STATE_READY) {
            activity.isPlaybackReady = true
            activity.hasPlaybackError = false
        }
        activity.refreshPlaybackUi()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.refreshPlaybackUi()
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.isPlaybackReady = false
        activity.hasPlaybackError = true
        activity.refreshPlaybackUi()
    }
}
