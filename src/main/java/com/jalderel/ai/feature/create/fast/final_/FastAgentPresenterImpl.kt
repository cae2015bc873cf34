package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.activity.m_2
import androidx.media3.exoplayer.f0_2
import androidx.media3.exoplayer.o_2
import androidx.media3.ui.PlayerView

import com.jalderel.ai.spec.fast.final_.FastClip
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions

import h1.e_2
import h1.v_2

import kotlinx.coroutines.flow.update

/**
 * Holds up to four players; stage picks which one status, position and duration are read from.
 */
internal class FastAgentPresenterImpl(
    context: Context,
    val listener: FastFinalPreviewViewModel,
) {

    val appContext: Context = context.applicationContext
    val mainHandler = Handler(Looper.getMainLooper())
    val positionTicker = m_2(this, 10)
    val preloadListener = FastFinalPlayerListener(this)
    val renderedListener = PlaybackEventListener(this)
    val rawListener = PlayerEventRouter(this, 0)
    val clipListener = PlayerListener(this)

    var renderedPlayer: f0_2? = null
    var preloadPlayer: f0_2? = null
    var clipPlayer: f0_2? = null
    var rawPlayer: f0_2? = null
    var playerView: PlayerView? = null
    var clips: List<FastClip> = emptyList()
    var rawDurationMs = 0L
    var stage = FastFinalPlaybackSource.NONE
    var playing = false
    var pauseHandled = false
    var rawReady = false
    var clipReady = false
    var muted = false
    var released = false

    fun getPlaybackStatus(): PlaybackStatus {
        return when (stage) {
            FastFinalPlaybackSource.NONE -> PlaybackStatus.IDLE
            FastFinalPlaybackSource.RENDERED -> {
                when {
                    renderedPlayer?.i() == true -> PlaybackStatus.PLAYING
                    // 4: ended
                    renderedPlayer?.K() == 4 -> PlaybackStatus.ENDED
                    else -> PlaybackStatus.PAUSED
                }
            }

            FastFinalPlaybackSource.RAW -> {
                when {
                    rawPlayer?.i() == true -> PlaybackStatus.PLAYING
                    // 4: ended
                    rawPlayer?.K() == 4 -> PlaybackStatus.ENDED
                    // RAW stays PREPARING until both the raw and clip sides have reported ready.
                    !rawReady || !clipReady -> PlaybackStatus.PREPARING
                    else -> PlaybackStatus.PAUSED
                }
            }
        }
    }

    fun getDurationMs(): Long {
        return when (stage) {
            FastFinalPlaybackSource.NONE -> 0L
            FastFinalPlaybackSource.RENDERED -> {
                // -9223372036854775807 marks an unknown duration
                renderedPlayer?.I()
                    ?.takeIf { it != -9223372036854775807L && it > 0L }
                    ?: 0L
            }

            // The raw duration is the stored value, not a player query.
            FastFinalPlaybackSource.RAW -> rawDurationMs
        }
    }

    fun getPositionMs(): Long {
        return when (stage) {
            FastFinalPlaybackSource.NONE -> 0L
            FastFinalPlaybackSource.RENDERED -> renderedPlayer?.D() ?: 0L
            FastFinalPlaybackSource.RAW -> rawPlayer?.D() ?: 0L
        }.coerceAtLeast(0L)
    }

    fun loadRendered(url: String) {
        if (!released && url.isNotBlank()) {
            // Old players and their listeners go first so they cannot publish into the new stage;
            // publishInfo(null) clears stale video info.
            releasePlayers()
            publishInfo(null)
            stage = FastFinalPlaybackSource.RENDERED
            playing = false
            pauseHandled = false
            val builder = o_2(appContext)
            builder.b(audioAttributes(), true)
            builder.c()
            // Assigned before the listener is attached because the listener reads this field.
            val player = builder.a().also { renderedPlayer = it }
            player.u(renderedListener)
            player.d0(if (muted) 0.0f else 1.0f)
            player.a0(0)
            player.Z(false)
            player.s(v_2.b(url))
            player.R()
            playerView?.player = player
            updateStatus(PlaybackStatus.PREPARING)
        }
    }

    fun updateStatus(status: PlaybackStatus) {
        publishStatus(status, getPositionMs(), getDurationMs())
    }

    fun publishStatus(status: PlaybackStatus, positionMs: Long, durationMs: Long) {
        listener.mutableState.update { state ->
            if (state.isPlaybackActive()) {
                state.copy(
                    status = status,
                    positionMs = positionMs.coerceAtLeast(0L),
                    durationMs = durationMs.coerceAtLeast(0L)
                )
            } else {
                state
            }
        }
    }

    fun publishInfo(player: f0_2?) {
        val format = player?.let {
            it.k0()
            it.O
        }
        val videoSize = player?.let {
            it.k0()
            it.f0
        }
        // The reported video size wins over the format's dimensions
        val width = videoSize?.a?.takeIf { it > 0 } ?: format?.r?.takeIf { it > 0 }
        val height = videoSize?.b?.takeIf { it > 0 } ?: format?.s?.takeIf { it > 0 }
        // Non-finite or non-positive frame rates and blank strings become null.
        val frameRate = format?.t?.takeIf { it.isFinite() && it > 0.0f }
        val containerMimeType = format?.l?.takeUnless { it.isBlank() }
        val sampleMimeType = format?.m?.takeUnless { it.isBlank() }
        val codecs = format?.j?.takeUnless { it.isBlank() }
        val info = PlaybackVideoInfo(width, height, frameRate, containerMimeType, sampleMimeType, codecs)
        listener.mutableState.update { state -> state.copy(info = info) }
    }

    fun pause() {
        playing = false
        // Cleared so pauseAll runs again once playback resumes.
        pauseHandled = false
        mainHandler.removeCallbacks(positionTicker)
        renderedPlayer?.l()
        rawPlayer?.l()
        clipPlayer?.l()
        updateStatus(PlaybackStatus.PAUSED)
    }

    fun preload(url: String) {
        if (!released && url.isNotBlank()) {
            // Only one preload player exists; it never touches stage or the player view.
            releasePreload()
            val builder = o_2(appContext)
            builder.b(audioAttributes(), true)
            builder.c()
            val player = builder.a().also { preloadPlayer = it }
            player.u(preloadListener)
            player.d0(if (muted) 0.0f else 1.0f)
            player.a0(0)
            player.Z(false)
            player.s(v_2.b(url))
            player.R()
        }
    }

    fun release() {
        // Idempotent; released also blocks later loadRendered, preload and pauseAll calls.
        if (released) {
            return
        }
        released = true
        mainHandler.removeCallbacks(positionTicker)
        playerView?.player = null
        playerView = null
        releasePlayers()
        clips = emptyList()
        stage = FastFinalPlaybackSource.NONE
        publishInfo(null)
    }

    fun releasePreload() {
        preloadPlayer?.let {
            it.T(preloadListener)
            it.S()
        }
        preloadPlayer = null
    }

    fun seekTo(positionMs: Long) {
        // Clamped to [0, rawDurationMs] when the duration is known: 90000 with a 60000 duration
        // seeks to 60000.
        var targetMs = positionMs.coerceAtLeast(0L)
        rawDurationMs.takeIf { it > 0L }?.let { durationMs ->
            if (targetMs > durationMs) {
                targetMs = durationMs
            }
        }
        rawPlayer?.o(5, targetMs)
        // The clip lookup takes seconds; a local offset of 2.5 s seeks the clip player to 2500 ms
        // in that clip's index.
        val position = FinalManifestFunctions.clipPositionAt(clips, targetMs / 1000.0)
        if (position != null) {
            clipPlayer?.n((position.localPositionSeconds * 1000.0).toLong(), false, position.index)
        }
    }

    fun updateMuted(muted: Boolean) {
        this.muted = muted
        renderedPlayer?.d0(if (muted) 0.0f else 1.0f)
        preloadPlayer?.d0(if (muted) 0.0f else 1.0f)
        rawPlayer?.d0(if (muted) 0.0f else 1.0f)
        // The clip player always stays silent
        clipPlayer?.d0(0.0f)
    }

    fun releasePlayers() {
        mainHandler.removeCallbacks(positionTicker)
        playerView?.player = null
        // The preload player is released as well, so this clears every player.
        releasePreload()
        renderedPlayer?.let {
            it.T(renderedListener)
            it.S()
        }
        clipPlayer?.let {
            it.T(clipListener)
            it.S()
        }
        rawPlayer?.let {
            it.T(rawListener)
            it.S()
        }
        // Nulled so later calls skip the released players; ready flags reset so RAW reports
        // PREPARING again.
        renderedPlayer = null
        clipPlayer = null
        rawPlayer = null
        rawReady = false
        clipReady = false
    }

    companion object {

        fun pauseAll(presenter: FastAgentPresenterImpl) {
            with(presenter) {
                // pauseHandled makes this run once per play; repeated interruptions are ignored
                // until a play request or a zero-reason event resets it.
                if (!released && playing && !pauseHandled) {
                    pauseHandled = true
                    playing = false
                    mainHandler.removeCallbacks(positionTicker)
                    renderedPlayer?.let {
                        it.Z(false)
                        it.l()
                    }
                    rawPlayer?.let {
                        it.Z(false)
                        it.l()
                    }
                    clipPlayer?.let {
                        it.Z(false)
                        it.l()
                    }
                    updateStatus(PlaybackStatus.PAUSED)
                }
            }
        }

        fun audioAttributes(): e_2 {
            return e_2(3)
        }
    }
}
