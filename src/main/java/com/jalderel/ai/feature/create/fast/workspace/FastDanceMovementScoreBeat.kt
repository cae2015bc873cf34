/*
 * Pairs a dance movement phase with the text shown for one score beat.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceMovementScoreBeat(
    val phase: DanceMovementPhase,
    val value: String,
)
