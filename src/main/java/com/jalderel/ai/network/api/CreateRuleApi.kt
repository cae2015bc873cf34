/*
 * Retrofit calls that fetch an agent's parameter details and a per-second credit rate, each
 * wrapped in ApiResponse.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.AgentParamsDetailDto
import com.jalderel.ai.network.api.dto.AgentParamsDetailReqDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CreateRuleApi {

    @POST("v1/aiAgent/agent/queryAgentParamsDetail")
    suspend fun queryAgentParamsDetail(@Body body: AgentParamsDetailReqDto): ApiResponse<AgentParamsDetailDto>

    /**
     * A GET with no arguments whose payload is a bare Int.
     */
    @GET("v1/ai/credits/mvAgent/creditsPerSec")
    suspend fun getCreditsPerSec(): ApiResponse<Int>
}
