/*
 * Wraps a single ExoPlayer that plays one track at a time, together with a main-looper Handler and
 * the flags ready, positionPending, paused and released. load clears those flags, cancels the
 * queued positionRunnable and prepares the new item without starting it, so tryPlay must be called
 * to begin playback. reportPosition stops polling and passes the current position to the
 * PlaybackSession listener. After release, every public method does nothing or returns false.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.TickerRunnable
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.feature.create.fast.final_.PlayerEventRouter

internal class MusicPlayer(context: Context, @JvmField val listener: PlaybackSession) {

    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val player: ExoPlayer = ExoPlayer.Builder(context).run {
        // The second argument, true, lets ExoPlayer handle audio focus for music content itself.
        setAudioAttributes(AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
        build()
    }
    private val playerListener = PlayerEventRouter(this, 1)
    @JvmField val positionRunnable = TickerRunnable(this, 14)
    @JvmField var ready = false
    @JvmField var positionPending = false
    @JvmField var released = false
    @JvmField var paused = false

    init {
        player.addListener(playerListener)
        // Playback stops at the end of the track, and prepare() alone never starts audio.
        player.repeatMode = Player.REPEAT_MODE_OFF
        player.playWhenReady = false
    }

    fun load(url: String) {
        // Calls after release and blank URLs are ignored, so the current item stays loaded.
        if (released || url.isBlank()) return
        ready = false
        positionPending = false
        paused = false
        // Removes a tick still queued for the previous item so it cannot run against the new one.
        handler.removeCallbacks(positionRunnable)
        player.playWhenReady = false
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
    }

    fun tryPlay(): Boolean {
        if (released) return false
        // Any exception from the player comes back as false instead of being thrown to the caller.
        return runCatching { player.playWhenReady = true; player.play() }.isSuccess
    }

    fun seekTo(positionMs: Long): Boolean {
        if (released) return false
        return runCatching {
            // Negative targets are clamped, so seekTo(-500) seeks to 0.
            player.seekTo(positionMs.coerceAtLeast(0L))
        }.isSuccess
    }

    fun release() {
        // A second call returns early, so the player is released only once.
        if (released) return
        released = true
        handler.removeCallbacks(positionRunnable)
        player.removeListener(playerListener)
        player.release()
    }

    // Stops position polling once and hands the last position to the session.
    fun reportPosition() {
        // The paused flag makes this run once per loaded item, because only load sets it back to
        // false.
        if (released || paused) return
        paused = true
        handler.removeCallbacks(positionRunnable)
        positionPending = false
        val positionMs = player.currentPosition.coerceAtLeast(0L)
        listener.seekTo(positionMs)
        // The controller is paused only while this session is still its current one.
        if (listener.controller.isCurrentSession(listener.token, listener.sourceKey)) {
            listener.controller.pausePlayback()
        }
    }

}
