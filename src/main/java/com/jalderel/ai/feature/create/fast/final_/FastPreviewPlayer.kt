package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.jalderel.ai.spec.fast.final_.FastClipBoundary
import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions
import kotlinx.coroutines.flow.update

/**
 * The final preview's players. A rendered MP4 plays in one player; the raw timeline plays its
 * ordered clips in a silent video player and the music in an audio player, which is the clock:
 * the video follows the audio position. While raw playback runs, [progressRunnable] publishes
 * the position to the view model from the main thread.
 */
internal class FastPreviewPlayer(private val context: Context, private val viewModel: FastFinalPreviewViewModel) {
    var attachedView: PlayerView? = null
    var activeSource: PreviewPlayerSource = PreviewPlayerSource.NONE
        private set
    var rendered: ExoPlayer? = null
        private set
    var rawPlayer: ExoPlayer? = null
        private set
    var rawAudioPlayer: ExoPlayer? = null
        private set
    var isReleased: Boolean = false
        private set
    var playRequested: Boolean = false
    var pauseRequested: Boolean = false
    private var muted: Boolean = false
    private var boundaries: List<FastClipBoundary> = emptyList()

    val handler = Handler(Looper.getMainLooper())
    val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            publishProgress(currentPositionMs(), durationMs(), bufferedPositionMs())
            if (rawAudioPlayer?.isPlaying == true) handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            val status = when {
                player.playbackState == Player.STATE_ENDED -> PlaybackStatus.ENDED
                player.playbackState == Player.STATE_READY && player.playWhenReady -> PlaybackStatus.PLAYING
                player.playbackState == Player.STATE_READY -> PlaybackStatus.PAUSED
                else -> return
            }
            viewModel._state.update { it.copy(playbackStatus = status) }
            publishProgress(currentPositionMs(), durationMs(), bufferedPositionMs())
        }

        override fun onPlayerError(error: PlaybackException) {
            if (activeSource == PreviewPlayerSource.RAW) {
                viewModel.failRawPlayback()
            } else {
                viewModel._state.update { it.copy(playbackStatus = PlaybackStatus.ERROR, mp4PlaybackFailed = true) }
            }
        }
    }

    fun loadRendered(url: String) {
        if (isReleased) return
        releaseRaw()
        val player = rendered ?: newPlayer().also { rendered = it }
        player.volume = if (muted) 0f else 1f
        player.setMediaItem(MediaItem.fromUri(url))
        player.playWhenReady = playRequested
        player.prepare()
        show(PreviewPlayerSource.RENDERED, player)
    }

    /** Switches to the raw timeline of [manifest], starting at [positionMs]. */
    fun prepareRaw(manifest: FastFinalRawManifest, positionMs: Long) {
        if (isReleased) return
        rendered?.release()
        rendered = null
        releaseRaw()
        val clips = FinalManifestFunctions.orderedVideos(manifest.videos)
        boundaries = FinalManifestFunctions.clipBoundaries(clips)
        val video = newPlayer().apply {
            volume = 0f
            setMediaItems(clips.map { MediaItem.fromUri(it.url) })
            prepare()
        }
        rawPlayer = video
        rawAudioPlayer = newPlayer().apply {
            volume = if (muted) 0f else 1f
            setMediaItem(MediaItem.fromUri(manifest.music.url))
            prepare()
        }
        viewModel._state.update {
            it.copy(preview = FastFinalPreviewState.RawReady(manifest), sourceKind = FastFinalPreviewSource.RAW, playbackStatus = PlaybackStatus.PAUSED)
        }
        seekRaw(positionMs)
        show(PreviewPlayerSource.RAW, video)
    }

    /** Seeks the music to [positionMs] and the video to the clip and offset that position falls in. */
    fun seekRaw(positionMs: Long) {
        val position = positionMs.coerceAtLeast(0L)
        rawAudioPlayer?.seekTo(position)
        val clip = FinalManifestFunctions.clipPositionAt(boundaries, position / 1000.0) ?: return
        rawPlayer?.seekTo(clip.index, (clip.localPositionSeconds * 1000).toLong())
    }

    fun pause() {
        playRequested = false
        pauseRequested = true
        rendered?.pause()
        rawAudioPlayer?.pause()
        rawPlayer?.pause()
        handler.removeCallbacks(progressRunnable)
        viewModel._state.update { it.copy(playbackStatus = PlaybackStatus.PAUSED) }
    }

    fun setMuted(value: Boolean) {
        muted = value
        val volume = if (value) 0f else 1f
        rendered?.volume = volume
        rawAudioPlayer?.volume = volume
    }

    fun publishProgress(positionMs: Long, durationMs: Long, bufferedPositionMs: Long) {
        viewModel._state.update { it.copy(positionMs = positionMs, durationMs = durationMs) }
    }

    fun currentPositionMs(): Long = clockPlayer()?.currentPosition ?: 0L

    fun durationMs(): Long = (clockPlayer()?.duration ?: 0L).coerceAtLeast(0L)

    fun bufferedPositionMs(): Long = clockPlayer()?.bufferedPosition ?: 0L

    /** Drops every player and shows nothing; unlike [release], later loads still work. */
    fun clearMedia() {
        handler.removeCallbacks(progressRunnable)
        attachedView?.player = null
        rendered?.release()
        rendered = null
        releaseRaw()
        activeSource = PreviewPlayerSource.NONE
    }

    fun release() {
        isReleased = true
        handler.removeCallbacks(progressRunnable)
        attachedView?.player = null
        attachedView = null
        rendered?.release()
        rendered = null
        releaseRaw()
        activeSource = PreviewPlayerSource.NONE
    }

    /** The player whose position is the preview's: the rendered one, or the music on the raw timeline. */
    private fun clockPlayer(): ExoPlayer? = when (activeSource) {
        PreviewPlayerSource.NONE -> null
        PreviewPlayerSource.RAW -> rawAudioPlayer
        PreviewPlayerSource.RENDERED -> rendered
    }

    private fun show(source: PreviewPlayerSource, player: ExoPlayer) {
        activeSource = source
        attachedView?.player = player
    }

    private fun releaseRaw() {
        handler.removeCallbacks(progressRunnable)
        rawPlayer?.release()
        rawAudioPlayer?.release()
        rawPlayer = null
        rawAudioPlayer = null
        boundaries = emptyList()
        if (activeSource == PreviewPlayerSource.RAW) activeSource = PreviewPlayerSource.NONE
    }

    private fun newPlayer(): ExoPlayer = ExoPlayer.Builder(context).build().also { it.addListener(listener) }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 200L
    }
}
