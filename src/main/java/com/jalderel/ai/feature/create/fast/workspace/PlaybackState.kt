package com.jalderel.ai.feature.create.fast.workspace

/** Playback of the workspace's video preview, as the player listener reports it. */
enum class PlaybackState {
    LOADING,
    READY,
    PLAYING,
    PAUSED,
    ENDED,
    ERROR,
}
