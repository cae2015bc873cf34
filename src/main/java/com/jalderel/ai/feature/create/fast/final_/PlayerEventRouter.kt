/*
 * Sends media3 player callbacks to one of two owners chosen at construction. Kind 0 casts target
 * to the presenter; any other kind casts it to the music player, so a mismatched target throws
 * ClassCastException on its first callback. Presenter branches drive the playing flag, position
 * ticker and status. Music branches update the controller's state flow and dispatch widget events,
 * but only for the current session.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.jalderel.ai.ui.widgets.music.MusicPlayer
import com.jalderel.ai.ui.widgets.music.MusicWidgetEvent
import com.jalderel.ai.ui.widgets.music.PlaybackStatus as MusicPlaybackStatus
import kotlinx.coroutines.flow.update
import androidx.core.math.MathUtils

/**
 * Player callbacks shared by two owners: [kind] 0 routes to [FastAgentPresenterImpl],
 * any other value routes to [MusicPlayer].
 */
internal class PlayerEventRouter(
    private val target: Any,
    private val kind: Int
) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        when (kind) {
            0 -> {
                val p = target as FastAgentPresenterImpl
                p.playing = false
                p.clipPlayer?.pause()
                p.mainHandler.removeCallbacks(p.positionTicker)
                p.listener.failRawPlayback()
                p.updateStatus(PlaybackStatus.ERROR)
            }
            else -> {
                val p = target as MusicPlayer
                p.handler.removeCallbacks(p.positionRunnable)
                val session = p.listener
                // A callback from a session that is no longer current returns here, after the
                // position runnable has already been removed.
                if (!session.controller.isCurrentSession(session.token, session.sourceKey)) return
                // An error while the state is still PREPARING is reported as a prepare failure; at
                // any other point it counts as a rejected play.
                val event = if (session.controller.mutableState.value.playbackState == MusicPlaybackStatus.PREPARING) {
                    MusicWidgetEvent.PLAYER_PREPARE_FAILED
                } else {
                    MusicWidgetEvent.PLAYER_PLAY_REJECTED
                }
                session.controller.playWhenPrepared = false
                session.controller.mutableState.update {
                    it.copy(playbackState = MusicPlaybackStatus.PAUSED)
                }
                session.controller.dispatchEvent(event)
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        when (kind) {
            0 -> {
                val p = target as FastAgentPresenterImpl
                val ticker = p.positionTicker
                val main = p.mainHandler
                val rp = p.rawPlayer
                // Playback stopped while the presenter still had playing set and the raw player is
                // in STATE_READY, not buffering or ended. This is treated as a pause: the flag is
                // cleared, both players get playWhenReady false and the ticker stops.
                if (!isPlaying && p.playing && rp != null && rp.playbackState == Player.STATE_READY) {
                    p.playing = false
                    rp.playWhenReady = false
                    p.clipPlayer?.playWhenReady = false
                    main.removeCallbacks(ticker)
                }
                if (isPlaying) {
                    // Removing before posting keeps only one ticker queued even if this fires
                    // twice in a row.
                    main.removeCallbacks(ticker)
                    main.post(ticker)
                }
                p.updateStatus(if (isPlaying) PlaybackStatus.PLAYING else p.getPlaybackStatus())
            }
            else -> {
                val p = target as MusicPlayer
                val session = p.listener
                val runnable = p.positionRunnable
                val handler = p.handler
                if (isPlaying) {
                    // positionPending marks that a ticker was started, so only a stop that follows
                    // a start seeks the session to the final position, with a negative position
                    // sent as 0.
                    p.positionPending = true
                    handler.removeCallbacks(runnable)
                    handler.post(runnable)
                    session.setPlaying(true)
                } else if (p.positionPending) {
                    p.positionPending = false
                    handler.removeCallbacks(runnable)
                    val positionMs = p.player.currentPosition
                    session.seekTo(if (positionMs < 0L) 0L else positionMs)
                    session.setPlaying(false)
                }
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        when (kind) {
            0 -> {
                val p = target as FastAgentPresenterImpl
                // Any repeat mode other than off pauses everything through pauseAll; switching
                // back to off only clears pauseHandled.
                if (repeatMode != Player.REPEAT_MODE_OFF) FastAgentPresenterImpl.pauseAll(p) else p.pauseHandled = false
            }
            else -> {
                val p = target as MusicPlayer
                if (repeatMode == Player.REPEAT_MODE_OFF) p.paused = false else p.reportPosition()
            }
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        when (kind) {
            0 -> {
                val p = target as FastAgentPresenterImpl
                // A resume clears pauseHandled. Noisy-audio and focus-loss pauses go to pauseAll,
                // and pauses for any other reason are ignored.
                if (playWhenReady) {
                    p.pauseHandled = false
                } else if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY ||
                    reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS
                ) {
                    FastAgentPresenterImpl.pauseAll(p)
                }
            }
            else -> {
                val p = target as MusicPlayer
                // Same reasons as the presenter branch: a resume clears paused, and a noisy or
                // focus-loss pause reports the position.
                if (playWhenReady) {
                    p.paused = false
                } else if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY ||
                    reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS
                ) {
                    p.reportPosition()
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (kind) {
            0 -> {
                val p = target as FastAgentPresenterImpl
                // clipReady pairs with rawReady, which PlayerListener sets. Whichever player
                // reaches STATE_READY second publishes PAUSED, so that status appears only once
                // both are ready.
                if (playbackState == Player.STATE_READY) {
                    p.clipReady = true
                    if (p.rawReady) p.updateStatus(PlaybackStatus.PAUSED)
                }
                if (playbackState == Player.STATE_ENDED) {
                    p.playing = false
                    p.clipPlayer?.pause()
                    p.mainHandler.removeCallbacks(p.positionTicker)
                    p.updateStatus(PlaybackStatus.ENDED)
                }
            }
            else -> {
                val p = target as MusicPlayer
                val rp = p.player
                val session = p.listener
                when (playbackState) {
                    Player.STATE_READY -> {
                        // ready makes this block run once per player; later READY transitions
                        // change nothing.
                        if (!p.ready) {
                            p.ready = true
                            // A negative duration becomes 0, which gives null below, so the
                            // duration already stored is kept.
                            val duration = (rp.duration.takeIf { it >= 0L } ?: 0L)
                            if (!session.controller.isCurrentSession(session.token, session.sourceKey)) return
                            // Example: a duration of 95_500 ms gives 95.5 seconds, and a stored
                            // current time of 120.0 is clamped to 95.5. With duration 0, the
                            // stored durationSeconds is reused for both the clamp and the new
                            // state.
                            val durationSeconds = (duration > 0L).takeIf { it }?.let { duration / 1000.0 }
                            session.controller.mutableState.update {
                                val resolvedDuration = durationSeconds ?: it.durationSeconds
                                it.copy(
                                    playbackState = if (session.controller.playWhenPrepared) MusicPlaybackStatus.PREPARING else MusicPlaybackStatus.PAUSED,
                                    currentTimeSeconds = MathUtils.clamp(it.currentTimeSeconds, 0.0, resolvedDuration),
                                    durationSeconds = resolvedDuration
                                )
                            }
                            // If tryPlay returns false, or the player is null, the play is
                            // rejected and the controller pauses with an event.
                            if (session.controller.playWhenPrepared && session.controller.player?.tryPlay() != true) {
                                session.controller.pauseWithEvent(MusicWidgetEvent.PLAYER_PLAY_REJECTED)
                            }
                        }
                    }
                    Player.STATE_ENDED -> {
                        // Ticker cleanup and the seek to the end happen before the session check,
                        // so they run even for a stale session.
                        p.handler.removeCallbacks(p.positionRunnable)
                        p.positionPending = false
                        // When duration is negative, the current position is used as the end point
                        // instead.
                        session.seekTo(rp.duration.takeIf { it >= 0L } ?: rp.currentPosition)
                        if (!session.controller.isCurrentSession(session.token, session.sourceKey)) return
                        session.controller.playWhenPrepared = false
                        session.controller.mutableState.update {
                            it.copy(
                                playbackState = MusicPlaybackStatus.ENDED,
                                currentTimeSeconds = it.durationSeconds
                            )
                        }
                    }
                }
            }
        }
    }
}
