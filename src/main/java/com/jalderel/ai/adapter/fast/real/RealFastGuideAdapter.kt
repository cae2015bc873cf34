package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastGuideApi
import com.jalderel.ai.network.api.dto.FastGuideClaimRewardReqDto
import com.jalderel.ai.spec.fast.guide.FastGuideClaimReward
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideService
import com.jalderel.ai.spec.fast.guide.FastGuideStatus

class RealFastGuideAdapter(private val api: FastGuideApi) : FastGuideService {
    override suspend fun loadStatus(): Result<FastGuideStatus> = fastResult("queryNewUserGuideStatus") {
        api.queryStatus().requireData().toDomain()
    }

    override suspend fun claimReward(
        stepCode: FastGuideRewardStepCode,
        flowUuid: String?,
        musicId: Long?,
    ): Result<FastGuideClaimReward> = fastResult("claimNewUserGuideReward") {
        // Sends the step code as its enum name and also hands it to the mapper as a fallback.
        api.claimReward(FastGuideClaimRewardReqDto(flowUuid, musicId, stepCode.name))
            .requireData()
            .toDomain(stepCode)
    }
}
