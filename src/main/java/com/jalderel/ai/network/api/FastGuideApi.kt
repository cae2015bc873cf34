/*
 * Declares the Retrofit calls for the new-user guide, which read its status and claim its reward,
 * both wrapped in ApiResponse.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.FastGuideClaimRewardDto
import com.jalderel.ai.network.api.dto.FastGuideClaimRewardReqDto
import com.jalderel.ai.network.api.dto.FastGuideStatusDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

public interface FastGuideApi {
    @GET("v1/aiAgent/agent/queryNewUserGuideStatus")
    public suspend fun queryStatus(): ApiResponse<FastGuideStatusDto>

    /**
     * Unlike queryStatus, this is a POST that carries a request body.
     */
    @POST("v1/aiAgent/agent/claimNewUserGuideReward")
    public suspend fun claimReward(
        @Body body: FastGuideClaimRewardReqDto,
    ): ApiResponse<FastGuideClaimRewardDto>
}
