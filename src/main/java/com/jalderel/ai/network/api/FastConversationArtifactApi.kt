/*
 * Declares one Retrofit POST that saves conversation artifacts.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.FastSaveConversationArtifactsRequestDto
import com.jalderel.ai.network.api.dto.FastSaveConversationArtifactsResponseDto
import retrofit2.http.Body
import retrofit2.http.POST

public interface FastConversationArtifactApi {
    /**
     * Returns the decoded DTO directly, so an HTTP error status is thrown as an exception rather
     * than returned.
     */
    @POST("v1/aiAgent/agent/saveConversationArtifacts")
    public suspend fun saveConversationArtifacts(
        @Body body: FastSaveConversationArtifactsRequestDto,
    ): FastSaveConversationArtifactsResponseDto
}
