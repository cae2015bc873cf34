/*
 * Groups segments with an overall duration that is kept as text rather than a number.
 */
package com.jalderel.ai.spec.agent.preview

data class SegmentationResult(
    val totalDuration: String,
    val segments: List<SegmentItem>
)
