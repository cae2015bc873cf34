/*
 * Reacts to the presenter's raw player. Readiness, video size changes and track changes each call
 * publishInfo with the clip player. An error clears playing, pauses the raw player and reports
 * ERROR.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks as TrackGroupsInfo
import androidx.media3.common.VideoSize as VideoSizeInfo

/**
 * Callbacks of the raw player owned by [FastAgentPresenterImpl].
 */
internal class PlayerListener(private val owner: FastAgentPresenterImpl) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // rawReady pairs with clipReady, which PlayerEventRouter sets, so PAUSED is published
            // only once both players are ready, by whichever reaches READY last.
            owner.rawReady = true
            owner.publishInfo(owner.clipPlayer)
            if (owner.clipReady) owner.updateStatus(PlaybackStatus.PAUSED)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSizeInfo) {
        owner.publishInfo(owner.clipPlayer)
    }

    override fun onTracksChanged(tracks: TrackGroupsInfo) {
        owner.publishInfo(owner.clipPlayer)
    }

    override fun onPlayerError(error: PlaybackException) {
        owner.playing = false
        owner.rawPlayer?.pause()
        owner.listener.failRawPlayback()
        owner.updateStatus(PlaybackStatus.ERROR)
    }
}
