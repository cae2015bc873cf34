/*
 * Holds a count with per-unit and total credits; the total is stored, not derived from the other
 * two.
 */
package com.jalderel.ai.spec.agent

data class VideoSegmentsCreditsCard(
    val count: Int,
    val unitCredits: Int,
    val totalCredits: Int,
)
