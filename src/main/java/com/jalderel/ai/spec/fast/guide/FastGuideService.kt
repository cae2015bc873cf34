/*
 * Async contract for loading guide status and claiming a step's reward, with failures carried in
 * Result.
 */
package com.jalderel.ai.spec.fast.guide

interface FastGuideService {
    suspend fun loadStatus(): Result<FastGuideStatus>
    suspend fun claimReward(
        stepCode: FastGuideRewardStepCode,
        flowUuid: String? = null,
        musicId: Long? = null,
    ): Result<FastGuideClaimReward>
}
