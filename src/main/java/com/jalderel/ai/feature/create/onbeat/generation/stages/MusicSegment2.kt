package com.jalderel.ai.feature.create.onbeat.generation.stages

/**
 * Mode 0 of the diff callback keys segments by index and compares all four fields. The matching
 * stage renders its rows as SegmentOption, the same class.
 */
data class MusicSegment(
    val index: Int,
    val label: String,
    val duration: String,
    val selected: Boolean
)
typealias SegmentOption = MusicSegment
