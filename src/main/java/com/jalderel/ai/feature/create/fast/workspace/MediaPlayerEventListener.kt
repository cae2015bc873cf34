package com.jalderel.ai.feature.create.fast.workspace

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Reports ready / error states to the preview, but only while [player] is still the
 * fragment's current player for the same [mediaIndex].
 */
class MediaPlayerEventListener(
    val mediaIndex: Int,
    val fragment: FastWorkspaceMediaPreviewDialogFragment,
    val player: ExoPlayer,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Ready is reported only while both the generation and the player instance still match, so
        // callbacks from a replaced player are dropped.
        if (playbackState == Player.STATE_READY && mediaIndex == fragment.viewGeneration && fragment.exoPlayer === player) {
            fragment.stateView?.bindState(PreviewState.READY, true)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Same staleness guard as the ready path.
        if (mediaIndex != fragment.viewGeneration || fragment.exoPlayer !== player) return
        fragment.stateView?.bindState(PreviewState.ERROR, true)
    }
}
