package com.jalderel.ai.spec.fast.final_

/**
 * Clip index with a position local to that clip, in seconds.
 */
data class FastClipPosition(
    val index: Int,
    val localPositionSeconds: Double,
)
