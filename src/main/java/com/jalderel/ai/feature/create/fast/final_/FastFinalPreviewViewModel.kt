/*
 * Holds the final-preview UI state in a StateFlow and drives a FastPreviewPlayer that plays either
 * one rendered MP4 or a raw timeline built from a clip player and a separate audio player.
 * loadAsset and loadRendered replace the whole state and point the player at a URL, while
 * refreshManifest prepares raw playback inside renderJob on viewModelScope. Each of these three
 * cancels the previous renderJob, so only the newest preparation keeps running. Play/pause and
 * seek branch on player.activeSource, and mute goes through the player before the state. Failure
 * handlers set an error state or fall back to raw playback once, and the retry methods reload the
 * last source.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions
import com.jalderel.ai.spec.fast.final_.FastMp4Selector
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FastFinalPreviewViewModel(
    context: Context,
    internal val finalService: FastFinalService,
    internal val rawAssetLoader: PreviewCacheManager
) : ViewModel() {
    internal val _state = MutableStateFlow(FastFinalPreviewUiState())
    val state: StateFlow<FastFinalPreviewUiState> = _state.asStateFlow()
    /**
     * Same read-only flow as state, exposed under a second name.
     */
    val uiState: StateFlow<FastFinalPreviewUiState> get() = state

    internal val player = FastPreviewPlayer(context, this)
    /** True while a seek bar is dragged, so position updates leave the bar alone. */
    var isScrubbing = false
    internal var request: FastFinalPreviewRequest? = null
    internal var rawManifest: FastFinalRawManifest? = null
    internal var renderedMp4: FastRenderedMp4? = null
    internal var pendingMp4: FastRenderedMp4? = null
    private var lastPositionMs: Long = 0L
    private var prepareJob: Job? = null
    internal var renderJob: Job? = null
    /** Counts loads; a load finishing under an older number is dropped. */
    internal var generation = 0L
    internal var loadJob: Job? = null
    internal var renderedFailureCount = 0

    /**
     * Keeps only the mute setting from the old state and marks the asset preview as a stale
     * render.
     */
    fun loadAsset(asset: FastFinalAssetRenderedPreview) {
        val previousIsMuted = _state.value.isMuted
        renderJob?.cancel()
        // With renderedMp4 cleared, retryRenderedPlayback falls back to assetRenderedPreview.
        renderedMp4 = null
        pendingMp4 = null
        // The state is replaced rather than copied, so position, errors and failed identities
        // return to their defaults.
        _state.value = FastFinalPreviewUiState(
            sourceKind = RenderStatus.RENDERED_STALE,
            playbackStatus = PlaybackStatus.PREPARING,
            currentRenderedUrl = asset.url,
            assetRenderedPreview = asset,
            isMuted = previousIsMuted
        )
        player.loadRendered(asset.url)
    }

    fun loadRendered(rendered: FastRenderedMp4, isStale: Boolean) {
        // A null or blank URL returns before anything is cancelled or changed.
        val url = rendered.url?.takeIf { it.isNotBlank() } ?: return
        val previousIsMuted = _state.value.isMuted
        renderJob?.cancel()
        renderedMp4 = rendered
        pendingMp4 = null
        _state.value = FastFinalPreviewUiState(
            sourceKind = if (isStale) RenderStatus.RENDERED_STALE else RenderStatus.RENDERED_CURRENT,
            playbackStatus = PlaybackStatus.PREPARING,
            currentRenderedUrl = url,
            preview = FastFinalPreviewState.Mp4Ready(rendered, isStale),
            isMuted = previousIsMuted
        )
        player.loadRendered(url)
    }

    fun attachPlayerView(playerView: PlayerView) {
        // Unbinds the new view and the previous view first, so one Player is never bound to two
        // views.
        playerView.player = null
        player.attachedView?.player = null
        player.attachedView = playerView
        // Binds whichever underlying player matches the active source, or none.
        playerView.player = when (player.activeSource) {
            PreviewPlayerSource.NONE -> null
            PreviewPlayerSource.RAW -> player.clipPlayer
            PreviewPlayerSource.RENDERED -> player.rendered
        }
    }

    fun detachPlayerView(playerView: PlayerView) {
        // The identity check keeps a late detach from an already replaced view from unbinding the
        // current one.
        if (player.attachedView === playerView) {
            playerView.player = null
            player.attachedView = null
        }
    }

    fun togglePlayPause() {
        val snapshot = _state.value
        // Does nothing while the preview is hidden, and a playing preview is only paused.
        if (!snapshot.shouldShowPreview) return
        if (snapshot.playbackStatus == PlaybackStatus.PLAYING) {
            player.pause()
            return
        }
        // The released check comes after the pause branch, so pausing is not blocked by it.
        if (player.isReleased) return
        player.pauseRequested = false
        player.playRequested = true
        when (player.activeSource) {
            // With no source there is nothing to start, so the play request is withdrawn.
            PreviewPlayerSource.NONE -> player.playRequested = false
            PreviewPlayerSource.RENDERED -> {
                val rendered = player.rendered ?: return
                // A finished render restarts from 0 instead of staying at its end.
                if (rendered.playbackState == Player.STATE_ENDED) {
                    rendered.seekTo(0L)
                }
                rendered.playWhenReady = true
                rendered.prepare()
            }
            PreviewPlayerSource.RAW -> {
                val audio = player.rawAudioPlayer ?: return
                val video = player.clipPlayer ?: return
                // The audio player's ended state decides whether both raw players restart from 0.
                if (audio.playbackState == Player.STATE_ENDED) {
                    player.seekRaw(0L)
                }
                // Realign the raw video to the audio player's position before resuming both.
                player.seekRaw(player.rawAudioPlayer?.currentPosition ?: 0L)
                audio.playWhenReady = true
                video.playWhenReady = true
                audio.prepare()
                video.prepare()
                val handler = player.handler
                val progressRunnable = player.progressRunnable
                // Removing before posting leaves at most one pending progress callback.
                handler.removeCallbacks(progressRunnable)
                handler.post(progressRunnable)
            }
        }
    }

    fun seek(positionMs: Long) {
        // Unavailable or released previews ignore seeks. Negative positions are clamped to 0 only
        // for the rendered player and go to seekRaw unchanged.
        if (!_state.value.isPreviewAvailable) return
        if (player.isReleased) return
        when (player.activeSource) {
            PreviewPlayerSource.NONE -> Unit
            PreviewPlayerSource.RAW -> player.seekRaw(positionMs)
            PreviewPlayerSource.RENDERED -> player.rendered?.seekTo(positionMs.coerceAtLeast(0L))
        }
        // Progress is published right after the seek, even when no source is active.
        player.publishProgress(player.currentPositionMs(), player.durationMs(), player.bufferedPositionMs())
    }

    fun toggleMute() {
        val snapshot = _state.value
        if (!snapshot.isPreviewAvailable) return
        // The new value comes from the state snapshot, and the player is updated before the state.
        val newMuted = !snapshot.isMuted
        player.setMuted(newMuted)
        _state.update { it.copy(isMuted = newMuted) }
    }

    fun refreshManifest(manifest: FastFinalRawManifest, previewPositionMs: Long) {
        renderJob?.cancel()
        renderJob = viewModelScope.launch {
            // rawManifest is assigned inside the job, so a job cancelled before it runs leaves the
            // previous manifest in place.
            rawManifest = manifest
            player.prepareRaw(manifest, previewPositionMs)
        }
    }

    fun failRawPlayback() {
        val activeManifest = rawManifest
        // Lists video identities in orderedVideos order, followed by the music identity. With no
        // manifest the list is empty.
        val failedIdentities = (activeManifest?.let { manifest ->
            FinalManifestFunctions.orderedVideos(manifest.videos).map { it.identity } +
                FinalManifestFunctions.musicIdentity(manifest.music)
        } ?: emptyList()).toList()
        // copy keeps position, mute and URL, and replaces the preview with the failure details.
        _state.update {
            it.copy(
                preview = FastFinalPreviewState.Failed(failedIdentities),
                sourceKind = RenderStatus.NONE,
                playbackStatus = PlaybackStatus.ERROR,
                failedAssetIdentities = failedIdentities,
                errorMessage = "raw_playback_failed"
            )
        }
    }

    /**
     * Loads the request's raw manifest and known renders together (FastFinalPreviewRefreshCoroutine):
     * a current rendered MP4 first, else the request's asset preview, else the best stale render,
     * else the raw timeline; with none of them the preview fails. A superseded load is dropped.
     */
    internal suspend fun loadPreview(generation: Long, request: FastFinalPreviewRequest) =
        FastFinalPreviewRefreshCoroutine(this, generation, request)()

    /** Prepares the last raw manifest again from the shown position. */
    fun retryRawPlayback() {
        // Without a loaded manifest there is nothing to retry.
        val manifest = rawManifest ?: return
        refreshManifest(manifest, _state.value.positionMs)
    }

    /** Loads the shown rendered MP4 (or asset preview) again, keeping whether it was stale. */
    fun retryRenderedPlayback() {
        // If neither a rendered MP4 nor an asset preview exists, nothing is reloaded.
        val rendered = renderedMp4
        if (rendered != null) {
            loadRendered(rendered, _state.value.sourceKind == RenderStatus.RENDERED_STALE)
        } else {
            _state.value.assetRenderedPreview?.let { loadAsset(it) }
        }
    }

    /**
     * After the rendered MP4 fails to play, the preview falls back once to the raw timeline of
     * [manifest]; later failures leave the error shown.
     */
    fun reportRawFailureIfNeeded(manifest: FastFinalRawManifest, renderedFailureCount: Int) {
        // The count comes from the caller, not the field. For example, 1 restarts raw playback at
        // the shown position, while 0 or 2 do nothing.
        if (renderedFailureCount == 1) refreshManifest(manifest, _state.value.positionMs)
    }

    public override fun onCleared() {
        // The player is released before partial cache files are deleted, and super runs last.
        player.release()
        rawAssetLoader.deletePartialFiles()
        super.onCleared()
    }

    companion object {
        @JvmStatic
        fun isRenderedUsable(
            rendered: FastRenderedMp4,
            request: FastFinalPreviewRequest?
        ): Boolean {
            // Any serverConfigMatch other than MATCH rejects the render, whatever its watermark.
            if (rendered.serverConfigMatch != FastServerConfigMatch.MATCH) return false
            // No watermark requirement in the render scope accepts any rendered watermark.
            val watermark = request?.renderScope?.watermark
            // For example, with a scope watermark W, a render with W passes and a render with any
            // other watermark fails.
            return watermark == null || rendered.watermark == watermark
        }
    }
}
