/*
 * Handles events from the preload player for the presenter it is given. An error releases the
 * preload and marks the rendered switch as failed in the UI state. Reaching READY detaches the
 * preload, releases the rendered, clip and raw players, installs the preload as the rendered
 * player, and resets the raw and clip bookkeeping. Only after that swap is a pending rendered MP4
 * promoted into the UI state, then video info and a PAUSED status are published.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import kotlinx.coroutines.flow.update

/**
 * Listener attached to the preload player; once it is ready, it replaces the
 * owned players and becomes the rendered player.
 */
internal class FastFinalPlayerListener(
    private val controller: FastAgentPresenterImpl,
) : Player.Listener {

    /**
     * Only the preload is released and the current players are left untouched; isSwitchingRendered
     * is cleared so the UI stops showing a switch in progress.
     */
    override fun onPlayerError(error: PlaybackException) {
        controller.releasePreload()
        controller.listener._state.update {
            it.copy(
                renderedSwitchFailed = true,
                errorMessage = "rendered_switch_failed",
                isSwitchingRendered = false,
            )
        }
    }

    @Suppress("CyclomaticComplexMethod")
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Buffering, idle and ended states are ignored, and a later READY finds preloadPlayer
        // already null and returns at the next line.
        if (playbackState != Player.STATE_READY) return
        val preloading = controller.preloadPlayer ?: return
        val p = controller
        val listener = p.renderedListener
        // The preload slot is cleared before any other player is torn down, so the swap can run at
        // most once per preload.
        p.preloadPlayer = null
        preloading.removeListener(p.preloadListener)
        p.mainHandler.removeCallbacks(p.positionTicker)
        p.playerView?.setPlayer(null)
        // Release all currently-owned players before switching to Rendered.
        p.renderedPlayer?.let {
            it.removeListener(listener)
            it.release()
        }
        p.clipPlayer?.let {
            it.removeListener(p.clipListener)
            it.release()
        }
        p.rawPlayer?.let {
            it.removeListener(p.rawListener)
            it.release()
        }
        // The clip and raw fields are zeroed so nothing still counts as loaded from the released
        // players.
        p.renderedPlayer = preloading
        p.clipPlayer = null
        p.rawPlayer = null
        p.rawReady = false
        p.clipReady = false
        p.clips = emptyList()
        p.rawDurationMs = 0L
        p.playing = false
        p.stage = FastFinalPlaybackSource.RENDERED
        // Volume follows the presenter's muted flag: 0 when muted, otherwise 1.
        p.renderedPlayer?.volume = if (p.muted) 0f else 1f
        p.renderedPlayer?.addListener(listener)
        p.playerView?.setPlayer(p.renderedPlayer)
        // Promote pending rendered only once preload reaches READY.
        controller.listener.apply {
            // A pending render is promoted only here. A blank URL leaves the UI state unchanged
            // even though renderedMp4 is already set.
            val rendered = pendingMp4
            if (rendered != null) {
                pendingMp4 = null
                renderedMp4 = rendered
                val url = rendered.url?.takeIf { it.isNotBlank() }
                if (url != null) {
                    // A matching config gives RENDERED_CURRENT with dirty false, and a mismatch
                    // gives RENDERED_STALE with dirty true; both build Mp4Ready.
                    val sameConfig = FastFinalPreviewViewModel.isRenderedUsable(rendered, request)
                    val preview = if (sameConfig) {
                        FastFinalPreviewState.Mp4Ready(
                            rendered = rendered,
                            dirty = false,
                        )
                    } else {
                        FastFinalPreviewState.Mp4Ready(
                            rendered = rendered,
                            dirty = true,
                        )
                    }
                    // The state is rebuilt rather than copied, so earlier error flags are dropped
                    // and only isMuted carries over.
                    _state.value = FastFinalPreviewUiState(
                        preview = preview,
                        sourceKind = if (sameConfig) RenderStatus.RENDERED_CURRENT else RenderStatus.RENDERED_STALE,
                        playbackStatus = PlaybackStatus.PAUSED,
                        currentRenderedUrl = url,
                        dirty = !sameConfig,
                        isMuted = state.value.isMuted,
                    )
                }
            }
        }
        p.publishInfo(preloading)
        p.updateStatus(PlaybackStatus.PAUSED)
    }
}
