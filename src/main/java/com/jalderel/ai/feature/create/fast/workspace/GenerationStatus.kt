package com.jalderel.ai.feature.create.fast.workspace

/** Status of a workspace section; FastWorkspaceKt ranks merges by this declaration order. */
enum class GenerationStatus {
    READY,
    LOADING,
    RUNNING,
    PENDING_REVIEW,
    FAILED,
    EMPTY,
}
