/*
 * Drives the final preview's playback: it owns up to four ExoPlayers and publishes their status,
 * position, duration and video info into the view model's state flow. The stage field picks which
 * source answers those queries: RENDERED reads the single finished-video player, RAW uses the
 * music player as the clock while a silent clip player supplies the picture, and NONE reports idle
 * and zeros. loadRendered and preload tear down older players before building new ones. The
 * listener classes write back into its public fields and use pauseAll as one guarded pause path.
 * Once release sets the released flag, later loads do nothing, while clearMedia empties the
 * players but leaves the presenter usable.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.activity.TickerRunnable
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.jalderel.ai.spec.fast.final_.FastClipBoundary as FastClip
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions

import kotlinx.coroutines.flow.update

internal class FastAgentPresenterImpl(
    context: Context,
    val listener: FastFinalPreviewViewModel,
) {

    val appContext: Context = context.applicationContext
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Periodic progress runnable on mainHandler, exposed as progressRunnable; every pause and
     * teardown removes it so no tick outlives its players.
     */
    val positionTicker = TickerRunnable(this, 10)
    val preloadListener = FastFinalPlayerListener(this)
    val renderedListener = PlaybackEventListener(this)
    val rawListener = PlayerEventRouter(this, 0)
    val clipListener = PlayerListener(this)

    var renderedPlayer: ExoPlayer? = null
    var preloadPlayer: ExoPlayer? = null
    @JvmField var clipPlayer: ExoPlayer? = null
    @JvmField var rawPlayer: ExoPlayer? = null
    var playerView: PlayerView? = null
    /**
     * Clip boundaries that seekTo uses to turn a raw-timeline time into a clip index and an offset
     * within that clip.
     */
    @JvmField var clips: List<FastClip> = emptyList()
    /**
     * Length of the raw timeline; 0 means unknown, which turns off the upper clamp in seekTo.
     */
    @JvmField var rawDurationMs = 0L
    @JvmField var stage = FastFinalPlaybackSource.NONE
    /**
     * Whether playback is currently requested; pauseAll acts only while this is true.
     */
    @JvmField var playing = false
    /**
     * Set by pauseAll so a burst of interruption events pauses once; cleared when play is
     * requested again.
     */
    var pauseHandled = false
    /**
     * rawReady and clipReady must both be true before a paused RAW stage stops reporting
     * PREPARING.
     */
    var rawReady = false
    var clipReady = false
    /**
     * Kept so players built later start at the same volume.
     */
    var muted = false
    /**
     * One-way flag: release sets it and nothing clears it, so load and preload calls turn into
     * no-ops.
     */
    @JvmField var released = false

    /**
     * Playing and ended are checked before readiness, so a RAW player that is already playing
     * reports PLAYING even before both ready flags are set.
     */
    fun getPlaybackStatus(): PlaybackStatus {
        return when (stage) {
            FastFinalPlaybackSource.NONE -> PlaybackStatus.IDLE
            FastFinalPlaybackSource.RENDERED -> {
                when {
                    renderedPlayer?.isPlaying == true -> PlaybackStatus.PLAYING
                    // 4: ended
                    renderedPlayer?.playbackState == Player.STATE_ENDED -> PlaybackStatus.ENDED
                    else -> PlaybackStatus.PAUSED
                }
            }

            FastFinalPlaybackSource.RAW -> {
                when {
                    rawPlayer?.isPlaying == true -> PlaybackStatus.PLAYING
                    // 4: ended
                    rawPlayer?.playbackState == Player.STATE_ENDED -> PlaybackStatus.ENDED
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
                renderedPlayer?.duration
                    ?.takeIf { it != -9223372036854775807L && it > 0L }
                    ?: 0L
            }

            // RAW takes its length from the stored timeline value, not from the music player's own
            // duration.
            FastFinalPlaybackSource.RAW -> rawDurationMs
        }
    }

    /**
     * Clamps a negative position, which a player can report briefly, to 0.
     */
    fun getPositionMs(): Long {
        return when (stage) {
            FastFinalPlaybackSource.NONE -> 0L
            FastFinalPlaybackSource.RENDERED -> renderedPlayer?.currentPosition ?: 0L
            FastFinalPlaybackSource.RAW -> rawPlayer?.currentPosition ?: 0L
        }.coerceAtLeast(0L)
    }

    fun loadRendered(url: String) {
        // A blank URL or a released presenter leaves the current players untouched.
        if (!released && url.isNotBlank()) {
            // Old players and their listeners go first, so no stale callback can overwrite the new
            // stage.
            releasePlayers()
            // Clears the previous video's info until the new player reports READY or its tracks.
            publishInfo(null)
            stage = FastFinalPlaybackSource.RENDERED
            playing = false
            pauseHandled = false
            val builder = ExoPlayer.Builder(appContext)
            // The true flag lets ExoPlayer manage audio focus, and the noisy flag pauses it when
            // audio output is unplugged.
            builder.setAudioAttributes(audioAttributes(), true)
            builder.setHandleAudioBecomingNoisy(true)
            val player = builder.build().also { renderedPlayer = it }
            player.addListener(renderedListener)
            player.setVolume(if (muted) 0.0f else 1.0f)
            player.repeatMode = Player.REPEAT_MODE_OFF
            // The player loads without starting; PREPARING holds until PlaybackEventListener sees
            // READY and reports PAUSED.
            player.playWhenReady = false
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            playerView?.player = player
            updateStatus(PlaybackStatus.PREPARING)
        }
    }

    /**
     * Reads position and duration from the current stage at the moment of the call.
     */
    fun updateStatus(status: PlaybackStatus) {
        publishStatus(status, getPositionMs(), getDurationMs())
    }

    fun publishStatus(status: PlaybackStatus, positionMs: Long, durationMs: Long) {
        // Status is written only while the preview is available; otherwise the state stays as it
        // is, and negative times are clamped to 0.
        listener._state.update { state ->
            if (state.isPreviewAvailable) {
                state.copy(
                    playbackStatus = status,
                    positionMs = positionMs.coerceAtLeast(0L),
                    durationMs = durationMs.coerceAtLeast(0L)
                )
            } else {
                state
            }
        }
    }

    fun publishInfo(player: ExoPlayer?) {
        // A null player makes every field null, which clears the published info.
        val format = player?.let {
            it.videoFormat
        }
        val videoSize = player?.let {
            it.videoSize
        }
        // The reported video size wins over the format's dimensions
        val width = videoSize?.width?.takeIf { it > 0 } ?: format?.width?.takeIf { it > 0 }
        val height = videoSize?.height?.takeIf { it > 0 } ?: format?.height?.takeIf { it > 0 }
        // Unset frame rates come through as a non-positive value, so only finite positive rates
        // are kept.
        val frameRate = format?.frameRate?.takeIf { it.isFinite() && it > 0.0f }
        val containerMimeType = format?.containerMimeType?.takeUnless { it.isBlank() }
        val sampleMimeType = format?.sampleMimeType?.takeUnless { it.isBlank() }
        val codecs = format?.codecs?.takeUnless { it.isBlank() }
        val info = FastFinalVideoInfo(width, height, frameRate, containerMimeType, sampleMimeType, codecs)
        // Unlike publishStatus, video info is written whether or not the preview is available.
        listener._state.update { state -> state.copy(videoInfo = info) }
    }

    /**
     * Unlike pauseAll, this pauses unconditionally and leaves pauseHandled cleared, so a later
     * interruption is still handled.
     */
    fun pause() {
        playing = false
        pauseHandled = false
        mainHandler.removeCallbacks(positionTicker)
        renderedPlayer?.pause()
        rawPlayer?.pause()
        clipPlayer?.pause()
        updateStatus(PlaybackStatus.PAUSED)
    }

    /**
     * Warms a player for the URL without touching the stage or the view; only the earlier preload
     * player is replaced.
     */
    fun preload(url: String) {
        if (!released && url.isNotBlank()) {
            releasePreload()
            val builder = ExoPlayer.Builder(appContext)
            builder.setAudioAttributes(audioAttributes(), true)
            builder.setHandleAudioBecomingNoisy(true)
            val player = builder.build().also { preloadPlayer = it }
            player.addListener(preloadListener)
            player.setVolume(if (muted) 0.0f else 1.0f)
            player.repeatMode = Player.REPEAT_MODE_OFF
            player.playWhenReady = false
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
        }
    }

    fun release() {
        // A second call returns here, so players are never released twice.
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
        // Clears the published video info, so the UI shows no stale dimensions.
        publishInfo(null)
    }

    fun releasePreload() {
        preloadPlayer?.let {
            it.removeListener(preloadListener)
            it.release()
        }
        preloadPlayer = null
    }

    fun seekTo(positionMs: Long) {
        // The target is clamped to zero and the timeline length: with rawDurationMs 30000, a
        // request of 45000 seeks to 30000 and -5 seeks to 0.
        var targetMs = positionMs.coerceAtLeast(0L)
        rawDurationMs.takeIf { it > 0L }?.let { durationMs ->
            if (targetMs > durationMs) {
                targetMs = durationMs
            }
        }
        // Only the raw pair moves; the rendered player is not seeked here.
        rawPlayer?.seekTo(targetMs)
        // The clip lookup works in seconds, and its local offset goes back to ms, so 2.25 s
        // becomes 2250; when no clip matches, the clip player stays where it is.
        val position = FinalManifestFunctions.clipPositionAt(clips, targetMs / 1000.0)
        if (position != null) {
            clipPlayer?.seekTo(position.index, (position.localPositionSeconds * 1000.0).toLong())
        }
    }

    fun updateMuted(muted: Boolean) {
        this.muted = muted
        renderedPlayer?.setVolume(if (muted) 0.0f else 1.0f)
        preloadPlayer?.setVolume(if (muted) 0.0f else 1.0f)
        rawPlayer?.setVolume(if (muted) 0.0f else 1.0f)
        // The clip player always stays silent
        clipPlayer?.setVolume(0.0f)
    }

    /**
     * Listeners are removed before each release so torn-down players send no callbacks. Stage,
     * clips and rawDurationMs stay as they are, so callers reset those themselves.
     */
    fun releasePlayers() {
        mainHandler.removeCallbacks(positionTicker)
        // Detaches the player but keeps the view reference, so the next load can attach to the
        // same view.
        playerView?.player = null
        releasePreload()
        renderedPlayer?.let {
            it.removeListener(renderedListener)
            it.release()
        }
        clipPlayer?.let {
            it.removeListener(clipListener)
            it.release()
        }
        rawPlayer?.let {
            it.removeListener(rawListener)
            it.release()
        }
        renderedPlayer = null
        clipPlayer = null
        rawPlayer = null
        // Ready flags reset, so a rebuilt raw pair reports PREPARING until both players are ready
        // again.
        rawReady = false
        clipReady = false
    }

    // The names the preview view model and fragment read the players under: on the raw timeline
    // rawPlayer is the music (the clock) and clipPlayer the silent clips shown in the view.
    var attachedView: PlayerView?
        get() = playerView
        set(value) { playerView = value }
    val activeSource: PreviewPlayerSource get() = stage
    val rendered: ExoPlayer? get() = renderedPlayer
    val rawAudioPlayer: ExoPlayer? get() = rawPlayer
    val isReleased: Boolean get() = released
    var playRequested: Boolean
        get() = playing
        set(value) { playing = value }
    var pauseRequested: Boolean
        get() = pauseHandled
        set(value) { pauseHandled = value }
    val handler: Handler get() = mainHandler
    val progressRunnable: Runnable get() = positionTicker

    fun seekRaw(positionMs: Long) = seekTo(positionMs)

    @JvmName("applyMuted")
    fun setMuted(value: Boolean) = updateMuted(value)

    fun currentPositionMs(): Long = getPositionMs()

    fun durationMs(): Long = getDurationMs()

    /**
     * Any stage other than RENDERED, NONE included, reads the music player's buffer.
     */
    fun bufferedPositionMs(): Long = (if (stage == PreviewPlayerSource.RENDERED) renderedPlayer else rawPlayer)?.bufferedPosition ?: 0L

    /**
     * The status is worked out again from the players rather than passed in.
     */
    fun publishProgress(positionMs: Long, durationMs: Long, bufferedPositionMs: Long) =
        publishStatus(getPlaybackStatus(), positionMs, durationMs)

    /** Fetches the raw timeline's assets and builds the clip and music players (FastFinalPreviewFlowCollector), then seeks to [positionMs]. */
    suspend fun prepareRaw(manifest: com.jalderel.ai.spec.fast.final_.FastFinalRawManifest, positionMs: Long) {
        if (released) return
        // The view model gets its current generation along with the manifest.
        listener.refreshManifest(listener.generation, manifest)
        // Seeks only if the refresh left the stage on RAW, so a rendered or empty stage is not
        // disturbed.
        if (stage == PreviewPlayerSource.RAW) seekTo(positionMs)
    }

    /** Drops every player and shows nothing; unlike [release], later loads still work. */
    fun clearMedia() {
        // Unlike release, this also zeroes rawDurationMs and leaves released false.
        releasePlayers()
        clips = emptyList()
        rawDurationMs = 0L
        stage = PreviewPlayerSource.NONE
    }

    companion object {

        fun pauseAll(presenter: FastAgentPresenterImpl) {
            with(presenter) {
                // If a focus loss and a suppression change both arrive, the second call stops here
                // because pauseHandled is set and playing is cleared.
                if (!released && playing && !pauseHandled) {
                    pauseHandled = true
                    playing = false
                    mainHandler.removeCallbacks(positionTicker)
                    renderedPlayer?.let {
                        // playWhenReady is cleared explicitly so that no player resumes by itself
                        // once the interruption ends.
                        it.playWhenReady = false
                        it.pause()
                    }
                    rawPlayer?.let {
                        it.playWhenReady = false
                        it.pause()
                    }
                    clipPlayer?.let {
                        it.playWhenReady = false
                        it.pause()
                    }
                    updateStatus(PlaybackStatus.PAUSED)
                }
            }
        }

        fun audioAttributes(): AudioAttributes {
            // Movie content type, shared by the rendered and preload players.
            return AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()
        }
    }
}
