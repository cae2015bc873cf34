/*
 * Applies the load events of one preview generation to the view model's shared UI state, and
 * ignores them once a newer generation has started. Loading and failure events only rewrite the
 * state, through a compare-and-set retry loop. A ready event first tears down the current players.
 * It then builds two ExoPlayers: a silent one for the clip sequence shown in the player view, and
 * one for the music track. After that it marks the raw preview as preparing. Every branch resets
 * position, duration, video info and the switching flag, and keeps the mute flag of the current
 * state.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the generation number captured when its load began. Once the view model's generation moves
 * past it, this collector does nothing.
 */
internal class FastFinalPreviewFlowCollector(
    private val viewModel: FastFinalPreviewViewModel,
    private val generation: Long
) : FlowCollector<FastFinalPreviewEvent> {
    override suspend fun emit(value: FastFinalPreviewEvent) {
        val state = viewModel._state
        // A newer load has started; ignore events of this one.
        if (viewModel.generation != generation) return
        when (value) {
            is FastFinalRawLoadingEvent -> {
                // Carries the progress counts into the preview, for example 3 of 5 assets
                // resolved.
                val preview = FastFinalPreviewState.RawLoading(value.completed, value.total)
                // compareAndSet fails if another writer changed the state between the read and the
                // write. In that case the copy is rebuilt from the fresh value until the write
                // succeeds.
                while (true) {
                    val current = state.value
                    // A failed rendered playback is folded into this update. It becomes the error
                    // message and marks the state dirty, while the flag itself is cleared.
                    val playbackFailed = current.mp4PlaybackFailed
                    if (state.compareAndSet(
                            current,
                            current.copy(
                                preview = preview,
                                sourceKind = RenderStatus.NONE,
                                playbackStatus = PlaybackStatus.PREPARING,
                                positionMs = 0L,
                                durationMs = 0L,
                                resolvedAssetCount = value.completed,
                                totalAssetCount = value.total,
                                failedAssetIdentities = emptyList(),
                                mp4PlaybackFailed = false,
                                errorMessage = if (playbackFailed) "rendered_playback_failed" else null,
                                dirty = current.dirty || playbackFailed,
                                isSwitchingRendered = false,
                                isMuted = current.isMuted,
                                videoInfo = FastFinalVideoInfo()
                            )
                        )
                    ) break
                }
            }

            is FastFinalReadyState -> {
                val bundle = value.bundle
                val manifest = bundle.manifest
                // Stored even when the players are already released, so the refresh path can later
                // rebuild the raw preview from it.
                viewModel.rawManifest = manifest
                val player = viewModel.player
                val context = player.appContext
                // Player setup is skipped after the holder has been released, but the state update
                // below still runs.
                if (!player.released) {
                    // Old players go first. Then the stage and readiness flags are reset, so the
                    // new players' listeners start from the raw stage, not ready and paused.
                    player.releasePlayers()
                    player.renderedPlayer = null
                    player.stage = FastFinalPlaybackSource.RAW
                    player.clipReady = false
                    player.rawReady = false
                    player.playing = false
                    // If clip boundaries cannot be computed from the manifest, the preview runs
                    // with no clips and a video length of 0.
                    val boundaries = runCatching { FinalManifestFunctions.clipBoundaries(manifest.videos) }
                        .getOrDefault(emptyList())
                    player.clips = boundaries
                    // Preview length: end of the last clip, capped by the music length when both are known.
                    val videoMs = boundaries.lastOrNull()?.endSeconds
                        ?.takeIf { it.isFinite() }
                        ?.let { (it * 1000.0).toLong() } ?: 0L
                    // The music length counts only when it is finite and positive; otherwise it is
                    // taken as 0.
                    val musicMs = manifest.music.durationSeconds
                        ?.takeIf { it.isFinite() && it > 0.0 }
                        ?.let { (it * 1000.0).toLong() } ?: 0L
                    // Example: clips ending at 30.5 s give 30500 ms and music of 28 s gives 28000
                    // ms, so the duration is 28000. With no clips the music length is used, and
                    // with neither the result is 0.
                    player.rawDurationMs = when {
                        videoMs > 0L && musicMs > 0L -> minOf(videoMs, musicMs)
                        videoMs <= 0L -> musicMs
                        else -> videoMs
                    }
                    // This is the video player. It does not handle audio focus, it pauses when
                    // audio becomes noisy (for example when headphones are unplugged), and its
                    // volume is 0 so only the music track is heard.
                    val videoBuilder = ExoPlayer.Builder(context)
                    videoBuilder.setAudioAttributes(FastAgentPresenterImpl.audioAttributes(), false)
                    videoBuilder.setHandleAudioBecomingNoisy(true)
                    val videoPlayer = videoBuilder.build().also { player.clipPlayer = it }
                    videoPlayer.volume = 0.0f
                    videoPlayer.repeatMode = Player.REPEAT_MODE_OFF
                    videoPlayer.playWhenReady = false
                    videoPlayer.addListener(player.clipListener)
                    // Adds one media item per local clip file, in bundle order.
                    videoPlayer.setMediaItems(bundle.videos.map { MediaItem.fromUri(Uri.fromFile(it.file)) })
                    videoPlayer.prepare()
                    // This is the music player. It handles audio focus and carries the sound, and
                    // it starts at volume 0 when the holder is muted.
                    val audioBuilder = ExoPlayer.Builder(context)
                    audioBuilder.setAudioAttributes(FastAgentPresenterImpl.audioAttributes(), true)
                    audioBuilder.setHandleAudioBecomingNoisy(true)
                    val audioPlayer = audioBuilder.build().also { player.rawPlayer = it }
                    audioPlayer.repeatMode = Player.REPEAT_MODE_OFF
                    audioPlayer.volume = if (player.muted) 0.0f else 1.0f
                    audioPlayer.playWhenReady = false
                    audioPlayer.addListener(player.rawListener)
                    audioPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(bundle.music.file)))
                    audioPlayer.prepare()
                    // Only the clip player is attached to the view; the music player has no
                    // surface.
                    player.playerView?.player = videoPlayer
                    player.updateStatus(PlaybackStatus.PREPARING)
                }
                val preview = FastFinalPreviewState.RawReady(manifest)
                while (true) {
                    val current = state.value
                    // Asset counts are kept from the loading phase, and dirty is set while a
                    // rendered MP4 is still pending.
                    if (state.compareAndSet(
                            current,
                            current.copy(
                                preview = preview,
                                sourceKind = RenderStatus.RAW,
                                playbackStatus = PlaybackStatus.PREPARING,
                                positionMs = 0L,
                                durationMs = 0L,
                                resolvedAssetCount = current.resolvedAssetCount,
                                totalAssetCount = current.totalAssetCount,
                                failedAssetIdentities = emptyList(),
                                mp4PlaybackFailed = false,
                                errorMessage = null,
                                dirty = current.dirty || viewModel.pendingMp4 != null,
                                isSwitchingRendered = false,
                                isMuted = current.isMuted,
                                videoInfo = FastFinalVideoInfo()
                            )
                        )
                    ) break
                }
            }

            is FastFinalFailedState -> {
                // Failure records which assets failed, forces dirty, and sets a fixed error key
                // for the UI to show.
                val preview = FastFinalPreviewState.Failed(value.failedIdentities)
                while (true) {
                    val current = state.value
                    if (state.compareAndSet(
                            current,
                            current.copy(
                                preview = preview,
                                sourceKind = RenderStatus.NONE,
                                playbackStatus = PlaybackStatus.ERROR,
                                positionMs = 0L,
                                durationMs = 0L,
                                resolvedAssetCount = value.resolved,
                                totalAssetCount = value.total,
                                failedAssetIdentities = value.failedIdentities,
                                mp4PlaybackFailed = false,
                                errorMessage = "raw_assets_failed",
                                dirty = true,
                                isSwitchingRendered = false,
                                isMuted = current.isMuted,
                                videoInfo = FastFinalVideoInfo()
                            )
                        )
                    ) break
                }
            }
        }
    }
}
