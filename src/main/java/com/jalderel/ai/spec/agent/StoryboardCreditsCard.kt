/*
 * Groups three credit integers, with totalCredits stored as given rather than computed.
 */
package com.jalderel.ai.spec.agent

data class StoryboardCreditsCard(
    val count: Int,
    val unitCredits: Int,
    val totalCredits: Int,
)
