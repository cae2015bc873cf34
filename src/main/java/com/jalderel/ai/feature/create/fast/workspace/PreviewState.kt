package com.jalderel.ai.feature.create.fast.workspace

/** Load state of a card's preview image. */
enum class PreviewState {
    LOADING,
    READY,
    ERROR,
    EMPTY,
    MANUAL_STOP,
}
