/*
 * Holds one snapshot of the guide's UI: its status, the spotlight step, optional remaining
 * seconds, credits per reward step, and the reward steps already claimed.
 */
package com.jalderel.ai.feature.create.fast.guide

import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep

data class FastGuideUiState(
    val status: FastGuideUiStatus,
    val step: FastGuideSpotlightStep,
    val remainingSeconds: Double?,
    val rewardCredits: Map<FastGuideRewardStepCode, Int>,
    val claimedRewards: Set<FastGuideRewardStepCode>,
) {
    /**
     * True only when status is ACTIVE and the step is not IDLE, so an ACTIVE state on IDLE counts
     * as inactive.
     */
    val isActive: Boolean
        get() = status == FastGuideUiStatus.ACTIVE && step != FastGuideSpotlightStep.IDLE
}
