/*
 * Holds the music widget's playback state in a StateFlow, along with the current MusicPlayer and
 * job. Async work can check its captured token and SourceKey with isCurrentSession. That check
 * fails once release has run or once a newer token or session has replaced them. release runs only
 * once: it takes a new token from tokenCounter, cancels the job, frees the player and resets state
 * to defaults.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.feature.discover.search.KoinModuleDispatchLambda
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicLong

internal class MusicPlaybackController(
    val scope: LifecycleCoroutineScope,
    val waveformService: AudioWaveformService,
    val playerFactory: (Context) -> MusicPlayer,
    val diagnosticSink: (MusicWidgetEvent) -> Unit = KoinModuleDispatchLambda(19) as (MusicWidgetEvent) -> Unit
) {
    val mutableState = MutableStateFlow(MusicTrackUiState())
    val state = mutableState.asStateFlow()

    // Failures of the sink are swallowed so they never break playback.
    fun dispatchEvent(event: MusicWidgetEvent) {
        runCatching { diagnosticSink(event) }
    }

    @Volatile
    var playbackToken = 0L

    @Volatile
    var currentSession: SourceKey? = null

    val tokenCounter = AtomicLong(0L)

    var playbackJob: Job? = null
    var player: MusicPlayer? = null
    var playWhenPrepared = false

    @Volatile
    var released = false

    fun isCurrentSession(token: Long, session: SourceKey): Boolean =
        !released && playbackToken == token && currentSession == session

    fun pausePlayback() {
        playWhenPrepared = false
        // DISABLED and ENDED states are kept as they are; any other state becomes PAUSED. The
        // player is stopped rather than released, and only if it is not already released.
        mutableState.update { current ->
            if (current.playbackState == PlaybackStatus.DISABLED || current.playbackState == PlaybackStatus.ENDED) {
                current
            } else {
                current.copy(playbackState = PlaybackStatus.PAUSED)
            }
        }
        player?.let { musicPlayer ->
            val exoPlayer = musicPlayer.player
            if (!musicPlayer.released) {
                exoPlayer.playWhenReady = false
                exoPlayer.stop()
            }
        }
    }

    fun pauseWithEvent(event: MusicWidgetEvent) {
        playWhenPrepared = false
        // Unlike pausePlayback, this also turns ENDED into PAUSED, and it does not touch the
        // player.
        mutableState.update { current ->
            if (current.playbackState == PlaybackStatus.DISABLED) {
                current
            } else {
                current.copy(playbackState = PlaybackStatus.PAUSED)
            }
        }
        dispatchEvent(event)
    }

    fun release() {
        if (released) return
        released = true
        playbackToken = tokenCounter.incrementAndGet()
        currentSession = null
        playbackJob?.cancel()
        playbackJob = null
        player?.release()
        player = null
        playWhenPrepared = false
        mutableState.value = MusicTrackUiState()
    }
}
