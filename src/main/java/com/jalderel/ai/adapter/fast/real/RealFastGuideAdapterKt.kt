/*
 * Maps guide DTOs to domain types, turning wire step codes into enum values by exact,
 * case-sensitive name.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.dto.FastGuideClaimRewardDto
import com.jalderel.ai.network.api.dto.FastGuideStatusDto
import com.jalderel.ai.spec.fast.guide.FastGuideClaimReward
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideStatus
import com.jalderel.ai.spec.fast.guide.FastGuideStep

/**
 * Steps whose code matches no enum name are dropped, because valueOf throws and runCatching turns
 * that into null; two steps with one unknown code yield a single step.
 */
internal fun FastGuideStatusDto.toDomain(): FastGuideStatus = FastGuideStatus(
    remainingSeconds = remainingSeconds,
    showGuide = showGuide,
    steps = steps.mapNotNull { step ->
        val code = runCatching { FastGuideRewardStepCode.valueOf(step.stepCode) }.getOrNull()
            ?: return@mapNotNull null
        FastGuideStep(
            claimed = step.claimed,
            rewardCredits = step.rewardCredits,
            stepCode = code,
        )
    },
)

/**
 * An unrecognised returned step code falls back to the code that was requested, so the reward is
 * never dropped.
 */
internal fun FastGuideClaimRewardDto.toDomain(
    requestedStepCode: FastGuideRewardStepCode,
): FastGuideClaimReward = FastGuideClaimReward(
    stepCode = runCatching { FastGuideRewardStepCode.valueOf(stepCode) }.getOrDefault(requestedStepCode),
    claimed = claimed,
    rewardCredits = rewardCredits,
)
