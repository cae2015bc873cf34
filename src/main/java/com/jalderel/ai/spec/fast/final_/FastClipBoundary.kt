package com.jalderel.ai.spec.fast.final_

/** Clip index with its start and end time in seconds. */
data class FastClipBoundary(
    val index: Int,
    val startSeconds: Double,
    val endSeconds: Double,
)
