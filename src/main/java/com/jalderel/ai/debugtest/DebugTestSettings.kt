package com.jalderel.ai.debugtest

/**
 * Immutable settings value of the debug test screen; copy with named fields keeps the others.
 */
data class DebugTestSettings(
    val mvAgentSseReplayEnabled: Boolean,
    val mvAgentSseReplaySpeed: Int,
    val wireLogEnabled: Boolean,
    val onbeatSseReplayEnabled: Boolean,
    val onbeatSseReplaySpeed: Int,
)
