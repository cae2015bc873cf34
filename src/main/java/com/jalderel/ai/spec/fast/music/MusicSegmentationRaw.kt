/*
 * Pairs an optional list of segments with three optional totals, and nothing validates them.
 */
package com.jalderel.ai.spec.fast.music

data class MusicSegmentationRaw(
    val totalDuration: Double? = null,
    val totalDurationSec: Double? = null,
    val durationSeconds: Double? = null,
    val segments: List<MusicSegmentRaw>? = null,
)
