package com.jalderel.ai.feature.create.fast.workspace

import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.f0_2
import h1.c0_2

/**
 * Reports ready / error states to the preview, but only while [player] is still the
 * fragment's current player for the same [mediaIndex].
 */
class MediaPlayerEventListener(
    val mediaIndex: Int,
    val fragment: FastWorkspaceMediaPreviewDialogFragment,
    val player: f0_2,
) : c0_2 {
    override fun g(playbackState: Int) {
        // Ready is reported only while both the generation and the player instance still match, so
        // callbacks from a replaced player are dropped.
        if (playbackState == 3 && mediaIndex == fragment.viewGeneration && fragment.exoPlayer === player) {
            fragment.stateView?.bindState(PreviewState.READY, resumeAfterReady = true)
        }
    }

    override fun B(error: PlaybackException) {
        // Same staleness guard as the ready path.
        if (mediaIndex != fragment.viewGeneration || fragment.exoPlayer !== player) return
        fragment.stateView?.bindState(PreviewState.ERROR, resumeAfterReady = true)
    }
}
