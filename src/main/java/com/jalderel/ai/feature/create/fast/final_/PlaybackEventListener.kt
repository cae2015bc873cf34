/*
 * Turns events from the rendered-video player into presenter state. Readiness, track and size
 * events publish video info; ready and ended events publish status; an error marks the rendered
 * switch as failed and may report a raw failure. Interruptions go through pauseAll, so each pause
 * is handled only once.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.media3.common.PlaybackException

import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize

import kotlinx.coroutines.flow.update

internal class PlaybackEventListener(
    private val presenter: FastAgentPresenterImpl
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        presenter.apply {
            // 3: ready
            if (playbackState == Player.STATE_READY) {
                // READY reports PAUSED because the player loads with playWhenReady off;
                // onIsPlayingChanged moves it to PLAYING later.
                publishInfo(renderedPlayer)
                updateStatus(PlaybackStatus.PAUSED)
            }
            // 4: ended
            if (playbackState == Player.STATE_ENDED) {
                playing = false
                updateStatus(PlaybackStatus.ENDED)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        presenter.apply {
            playing = false
            val rawManifest = listener.rawManifest
            // The prefix increment means the first failure is reported with a count of 1.
            val renderedFailureCount = ++listener.renderedFailureCount
            // This write happens even when the preview is unavailable, whereas the updateStatus
            // call below is skipped in that case.
            listener._state.update { state ->
                state.copy(
                    playbackStatus = PlaybackStatus.ERROR,
                    renderedSwitchFailed = true,
                    isSwitchingRendered = false,
                    errorMessage = "rendered_playback_failed"
                )
            }
            // A failure is reported only when a raw manifest exists to fall back on.
            rawManifest?.let { manifest ->
                listener.reportRawFailureIfNeeded(manifest, renderedFailureCount)
            }
            updateStatus(PlaybackStatus.ERROR)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        presenter.apply {
            // A stop while play is still requested and the player is READY counts as an outside
            // stop, so the request is dropped; stops caused by buffering keep it.
            if (!isPlaying && playing) {
                val player = renderedPlayer
                // 3: ready
                if (player != null && player.playbackState == Player.STATE_READY) {
                    playing = false
                    renderedPlayer?.playWhenReady = false
                }
            }
            updateStatus(
                if (isPlaying) {
                    PlaybackStatus.PLAYING
                } else {
                    getPlaybackStatus()
                }
            )
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        presenter.apply {
            if (playWhenReady) {
                pauseHandled = false
            } else if (reason == 2 || reason == 3) {
                FastAgentPresenterImpl.pauseAll(this)
            }
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        presenter.publishInfo(presenter.renderedPlayer)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        presenter.publishInfo(presenter.renderedPlayer)
    }

    override fun onPlaybackSuppressionReasonChanged(reason: Int) {
        presenter.apply {
            // Any suppression reason other than none, such as a transient focus loss, pauses
            // everything; when suppression ends, pauseHandled is cleared so the next interruption
            // is handled again.
            if (reason != 0) {
                FastAgentPresenterImpl.pauseAll(this)
            } else {
                pauseHandled = false
            }
        }
    }
}
