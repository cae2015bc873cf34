/*
 * Declares a single streaming POST that enhances a prompt.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.FastPromptEnhancementRequestDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming

/** Streaming prompt enhancement. */
public interface FastPromptEnhancementApi {
    /**
     * The caller must read and close the unbuffered raw body, and handle either SSE or JSON, since
     * Accept allows both.
     */
    @POST("api/chat")
    @Headers("Accept: text/event-stream, application/json", "Content-Type: application/json")
    @Streaming
    public suspend fun enhance(
        @Body body: FastPromptEnhancementRequestDto,
    ): Response<ResponseBody>
}
