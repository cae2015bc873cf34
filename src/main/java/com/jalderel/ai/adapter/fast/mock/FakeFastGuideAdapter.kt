/*
 * Stands in for the guide service with fixed results and no I/O: loading the status always
 * succeeds with an empty state, and every reward claim succeeds.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.guide.FastGuideClaimReward
import com.jalderel.ai.spec.fast.guide.FastGuidePolicy
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideService
import com.jalderel.ai.spec.fast.guide.FastGuideStatus

internal class FakeFastGuideAdapter : FastGuideService {

    override suspend fun loadStatus(): Result<FastGuideStatus> {
        return Result.success(FastGuideStatus(null, false, emptyList()))
    }

    override suspend fun claimReward(
        stepCode: FastGuideRewardStepCode,
        flowUuid: String?,
        musicId: Long?,
    ): Result<FastGuideClaimReward> {
        // Credits come from the policy's fallback table for the claimed step, or 0 when that step
        // has no entry, so claims always report success even with zero credits.
        return Result.success(
            FastGuideClaimReward(
                claimed = true,
                rewardCredits = FastGuidePolicy.fallbackRewardCredits[stepCode] ?: 0,
                stepCode = stepCode,
            ),
        )
    }
}
