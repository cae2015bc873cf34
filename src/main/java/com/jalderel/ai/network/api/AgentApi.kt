/*
 * Retrofit interface whose suspend methods each POST one request DTO as the body to an agent path
 * relative to the base URL. Each returns the ApiResponse envelope around a typed payload. The
 * calls cover session creation, session paging, per-session parameter lists, context upload URLs,
 * feedback, title changes and music generation results.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.AgentSessionResultDto
import com.jalderel.ai.network.api.dto.AgentSessionsPageDto
import com.jalderel.ai.network.api.dto.AgentSessionsReqDto
import com.jalderel.ai.network.api.dto.ContextUploadInitReqDto
import com.jalderel.ai.network.api.dto.ContextUploadInitRespDto
import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.network.api.dto.SessionsParamsItemDto
import com.jalderel.ai.network.api.dto.SessionsParamsReqDto
import com.jalderel.ai.network.api.dto.SubmitFeedbackReqDto
import com.jalderel.ai.network.api.dto.UpdateAgentSessionTitleReqDto
import com.jalderel.ai.network.api.dto.VmGenerateResultDto
import com.jalderel.ai.network.api.dto.VmStatusReqDto
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * AI agent session endpoints.
 */
interface AgentApi {

    @POST("v1/aiAgent/agent/createAiAgentSessions")
    suspend fun createAiAgentSessions(
        @Body body: CreateAgentReqDto
    ): ApiResponse<AgentSessionResultDto>

    /**
     * Returns a page DTO, while the parameters endpoint below returns a plain list.
     */
    @POST("v1/aiAgent/agent/getAiAgentSessionsList")
    suspend fun getAiAgentSessionsList(
        @Body body: AgentSessionsReqDto
    ): ApiResponse<AgentSessionsPageDto>

    @POST("v1/aiAgent/agent/getAiAgentSessionsParamsList")
    suspend fun getAiAgentSessionsParamsList(
        @Body body: SessionsParamsReqDto
    ): ApiResponse<List<SessionsParamsItemDto>>

    /**
     * Returns the upload target in ContextUploadInitRespDto; the upload itself is not made through
     * this interface.
     */
    @POST("v1/aiAgent/agent/getContextUploadUrl")
    suspend fun getContextUploadUrl(
        @Body body: ContextUploadInitReqDto
    ): ApiResponse<ContextUploadInitRespDto>

    /**
     * submitFeedback and updateSessionTitle carry only a Boolean payload inside the envelope.
     */
    @POST("v1/aiAgent/agent/submitFeedback")
    suspend fun submitFeedback(
        @Body body: SubmitFeedbackReqDto
    ): ApiResponse<Boolean>

    /** Queries the result of an AI-agent MV music generation task. */
    @POST("v1/aiAgent/agent/queryMusicGenerateResult")
    suspend fun queryMusicGenerateResult(
        @Body body: VmStatusReqDto,
    ): ApiResponse<VmGenerateResultDto>

    @POST("v1/aiAgent/agent/updateSessionTitle")
    suspend fun updateSessionTitle(
        @Body body: UpdateAgentSessionTitleReqDto
    ): ApiResponse<Boolean>
}
