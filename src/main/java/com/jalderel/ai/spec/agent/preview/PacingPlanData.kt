package com.jalderel.ai.spec.agent.preview

/**
 * Nothing here checks that the three lists' sizes match one another.
 */
data class PacingPlanData(
    val pacingPlan: List<PacingItem>,
    val shotTimestamps: List<Double>,
    val segmentsTimes: List<List<Double>>
)
