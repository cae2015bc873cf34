/*
 * Holds guide visibility, optional remaining seconds and per-step reward entries, with lookups
 * derived from those steps.
 */
package com.jalderel.ai.spec.fast.guide

data class FastGuideStatus(
    val remainingSeconds: Double?,
    val showGuide: Boolean,
    val steps: List<FastGuideStep>,
) {
    /**
     * Recomputed on each access, and duplicate codes collapse into one entry.
     */
    val claimedRewardCodes: Set<FastGuideRewardStepCode>
        get() = steps.filter { it.claimed }.map { it.stepCode }.toSet()

    /**
     * Uses the first step with the code, or null if none matches.
     */
    fun rewardCredits(code: FastGuideRewardStepCode): Int? =
        steps.firstOrNull { it.stepCode == code }?.rewardCredits
}
