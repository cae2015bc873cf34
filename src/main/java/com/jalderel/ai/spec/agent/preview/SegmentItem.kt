/*
 * Timing of one numbered segment; durationSeconds is stored separately, not computed from start
 * and end.
 */
package com.jalderel.ai.spec.agent.preview

data class SegmentItem(
    val segmentId: Int,
    val segmentLabel: String,
    val startTime: Double,
    val endTime: Double,
    val durationSeconds: Double
)
