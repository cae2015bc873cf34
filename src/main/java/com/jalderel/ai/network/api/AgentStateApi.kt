/*
 * Retrofit calls for agent state and flow status that return their DTOs directly, without the
 * ApiResponse envelope the other interfaces use.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.CheckFlowStatusReqDto
import com.jalderel.ai.network.api.dto.CheckFlowStatusRespDto
import com.jalderel.ai.network.api.dto.GetStateReqDto
import com.jalderel.ai.network.api.dto.LoadAgentStateRespDto
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * agentType fills the first path segment, so one method serves every agent type; Retrofit
 * URL-encodes that value by default.
 */
interface AgentStateApi {

    /**
     * Load the latest server-side agent state.
     */
    @POST("{agentType}/agents/state")
    suspend fun loadAgentState(
        @Path("agentType") agentType: String,
        @Body body: GetStateReqDto
    ): LoadAgentStateRespDto

    /**
     * check flow status
     */
    @POST("api/check_flow_status")
    suspend fun checkFlowStatus(
        @Body body: CheckFlowStatusReqDto
    ): CheckFlowStatusRespDto
}
