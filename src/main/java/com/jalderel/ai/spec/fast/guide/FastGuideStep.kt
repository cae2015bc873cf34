/*
 * Holds one reward step's entry: code, credit amount and claimed flag.
 */
package com.jalderel.ai.spec.fast.guide

data class FastGuideStep(
    val claimed: Boolean,
    val rewardCredits: Int,
    val stepCode: FastGuideRewardStepCode,
)
