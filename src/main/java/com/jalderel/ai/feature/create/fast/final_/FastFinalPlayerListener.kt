package com.jalderel.ai.feature.create.fast.final_

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import kotlinx.coroutines.flow.update
import playback.MaterialsListener

/**
 * Listener attached to the preload player; once it is ready, it replaces the
 * owned players and becomes the rendered player.
 */
internal class FastFinalPlayerListener(
    private val controller: FastPreviewPlayer,
) : MaterialsListener {

    /**
     * The existing players are left in place; only the switch is flagged as failed.
     */
    override fun onPlayerError(error: PlaybackException) {
        controller.releasePreload()
        controller.viewModel._state.update {
            it.copy(
                renderedSwitchFailed = true,
                error = "rendered_switch_failed",
                isSwitchingRendered = false,
            )
        }
    }

    @Suppress("CyclomaticComplexMethod")
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState != Player.STATE_READY) return
        val preloading = controller.preloadPlayer ?: return
        val p = controller
        val listener = p.renderedListener
        // Cleared first, so a second READY event returns early above instead of swapping twice.
        p.preloadPlayer = null
        preloading.T(p.preloadListener)
        p.mainHandler.removeCallbacks(p.positionTicker)
        p.playerView?.setPlayer(null)
        // Release all currently-owned players before switching to Rendered.
        p.renderedPlayer?.let {
            it.T(listener)
            it.S()
        }
        p.clipPlayer?.let {
            it.T(p.clipListener)
            it.S()
        }
        p.rawPlayer?.let {
            it.T(p.rawListener)
            it.S()
        }
        // The preload player becomes the rendered player. Clip and raw state is reset so nothing
        // refers to the replaced players.
        p.renderedPlayer = preloading
        p.clipPlayer = null
        p.rawPlayer = null
        p.rawReady = false
        p.clipReady = false
        p.clips = emptyList()
        p.rawDurationMs = 0L
        p.playing = false
        p.stage = PreviewStage.RENDERED
        p.renderedPlayer?.d0(if (p.muted) 0f else 1f)
        p.renderedPlayer?.u(listener)
        p.playerView?.setPlayer(p.renderedPlayer)
        // Promote pending rendered only once preload reaches READY.
        controller.viewModel.apply {
            // A pending render is promoted only here. A blank URL leaves the UI state unchanged
            // even though currentRendered is already set.
            val rendered = pendingRendered
            if (rendered != null) {
                pendingRendered = null
                currentRendered = rendered
                val url = rendered.url?.takeIf { it.isNotBlank() }
                if (url != null) {
                    val sameConfig = isSameRendered(rendered, expectedConfig)
                    val preview = if (sameConfig) {
                        FastFinalPreviewState.Mp4Ready(
                            video = rendered,
                            dirty = false,
                        )
                    } else {
                        FastFinalPreviewState.Mp4Ready(
                            video = rendered,
                            dirty = true,
                        )
                    }
                    // The whole state is replaced and only the mute flag is kept. A config
                    // mismatch still shows the MP4, marked dirty and stale.
                    _state.value = FastFinalPreviewUiState(
                        preview = preview,
                        sourceKind = if (sameConfig) RenderStatus.RENDERED_CURRENT else RenderStatus.RENDERED_STALE,
                        playbackStatus = PlaybackStatus.PAUSED,
                        currentRenderedUrl = url,
                        dirty = !sameConfig,
                        isMuted = stateHolder.state.value.isMuted,
                    )
                }
            }
        }
        p.publishInfo(preloading)
        p.updateStatus(PlaybackStatus.PAUSED)
    }
}
