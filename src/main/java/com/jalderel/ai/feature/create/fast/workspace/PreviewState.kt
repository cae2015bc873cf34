package com.jalderel.ai.feature.create.fast.workspace

/** Load state of a card's preview image. */
enum class PreviewState {
    LOADING,
    READY,
    ERROR,
    EMPTY,
    MANUAL_STOP,
}

/** The preview state under the name the card status rules use; MANUAL_STOP is their warning. */
typealias FastWorkspacePreviewState = PreviewState
