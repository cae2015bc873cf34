package com.jalderel.ai.spec.agent.preview

/**
 * Start and end times are in seconds; energyScore is an Int.
 */
data class PacingItem(
    val segmentId: Int,
    val segmentLabel: String,
    val startTimeSeconds: Double,
    val endTimeSeconds: Double,
    val paceCategory: String,
    val energyScore: Int,
    val cutDensityBias: String
)
