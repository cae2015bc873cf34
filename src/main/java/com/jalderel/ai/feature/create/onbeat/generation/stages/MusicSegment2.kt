package com.jalderel.ai.feature.create.onbeat.generation.stages

/**
 * Mode 0 of the diff callback keys segments by index and compares all four fields.
 */
data class MusicSegment(
    val index: Int,
    val label: String,
    val duration: String,
    val selected: Boolean
)
