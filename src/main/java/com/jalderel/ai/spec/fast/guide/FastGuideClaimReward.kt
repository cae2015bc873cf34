/*
 * Holds a claim's outcome: claimed flag, credit amount and step code.
 */
package com.jalderel.ai.spec.fast.guide

data class FastGuideClaimReward(
    val claimed: Boolean,
    val rewardCredits: Int,
    val stepCode: FastGuideRewardStepCode,
)
