/*
 * Declares the Retrofit POST that creates agent sessions.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.FastCreateAgentReqDto
import com.jalderel.ai.network.api.dto.FastCreateAgentSessionDto
import retrofit2.http.Body
import retrofit2.http.POST

public interface FastCreateApi {
    /**
     * The session payload arrives wrapped in the shared ApiResponse type rather than as a bare
     * DTO.
     */
    @POST("v1/aiAgent/agent/createAiAgentSessions")
    public suspend fun createAiAgentSessions(
        @Body body: FastCreateAgentReqDto,
    ): ApiResponse<FastCreateAgentSessionDto>
}
