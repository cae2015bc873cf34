package com.jalderel.ai.ui.widgets.music

/**
 * Analysis task stage of a music track, as the workspace reads it from an asset's task status.
 */
enum class TrackStatus {
    NONE,
    QUEUED,
    RUNNING,
    READY,
    DEGRADED,
    FAILED,
    CANCELLED,
}
