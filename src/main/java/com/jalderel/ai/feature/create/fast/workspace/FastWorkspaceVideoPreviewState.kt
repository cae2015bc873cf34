/*
 * Playback snapshot for the video preview; defaults to loading, zeroed, unmuted.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspaceVideoPreviewState(
    val playback: PlaybackState = PlaybackState.LOADING,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isMuted: Boolean = false,
)
