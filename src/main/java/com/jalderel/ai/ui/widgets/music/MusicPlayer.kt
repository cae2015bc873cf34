package com.jalderel.ai.ui.widgets.music

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.m_2
import androidx.media3.exoplayer.f0_2
import androidx.media3.exoplayer.o_2
import com.jalderel.ai.feature.create.fast.final_.PlayerEventRouter
import h1.e_2
import h1.v_2

internal class MusicPlayer(context: Context, private val listener: PlaybackSession) {

    private val handler = Handler(Looper.getMainLooper())
    private val player: f0_2 = o_2(context).run {
        b(e_2(2), true)
        c()
        a()
    }
    private val playerListener = PlayerEventRouter(this, 1)
    private val positionRunnable = m_2(this, 14)
    private var ready = false
    private var positionPending = false
    private var released = false
    private var paused = false

    init {
        player.l.a(playerListener)
        player.a0(0)
        player.Z(false)
    }

    fun load(url: String) {
        // Blank URLs and calls after release are ignored, so the current source stays untouched.
        if (released || url.isBlank()) return
        ready = false
        positionPending = false
        paused = false
        // Clears any position callback still queued from the previous source before the new one is
        // prepared.
        handler.removeCallbacks(positionRunnable)
        player.Z(false)
        player.s(v_2.b(url))
        player.R()
    }

    fun tryPlay(): Boolean {
        if (released) return false
        // Any exception while starting playback is reported as false instead of thrown.
        return runCatching { player.Z(true); player.m() }.isSuccess
    }

    fun seekTo(positionMs: Long): Boolean {
        if (released) return false
        return runCatching {
            // Negative positions are clamped to zero.
            player.o(5, positionMs.coerceAtLeast(0L))
        }.isSuccess
    }

    fun release() {
        if (released) return
        // Set first so a repeated release returns early.
        released = true
        handler.removeCallbacks(positionRunnable)
        player.T(playerListener)
        player.S()
    }

    // Stops position polling once and hands the last position to the session.
    fun reportPosition() {
        if (released || paused) return
        // Later calls return early until load clears the flag again.
        paused = true
        handler.removeCallbacks(positionRunnable)
        positionPending = false
        val positionMs = player.D().coerceAtLeast(0L)
        listener.seekTo(positionMs)
        // The store is paused only while this session is still its current one.
        if (listener.store.isCurrentSession(listener.trackId, listener.track)) {
            listener.store.pausePlayback()
        }
    }

}
