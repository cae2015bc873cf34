/*
 * Declares the Retrofit endpoints for agent chat and thread data, with paths resolved against the
 * base URL the client is built with. sendChat and reconnectStream return the raw response body
 * unbuffered for streaming. cancelRun and updateAutoMode return Response<Unit>, so callers check
 * the status themselves. The remaining methods return decoded DTOs, so a non-2xx status is thrown
 * as an HttpException rather than returned. Reference image generation takes two calls:
 * submitReferenceGeneration starts an operation, and queryReferenceGeneration reads it by
 * operation id.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.FastAgentMediaPresignRequestDto
import com.jalderel.ai.network.api.dto.FastAgentMediaPresignResponseDto
import com.jalderel.ai.network.api.dto.FastAutoModeRequestDto
import com.jalderel.ai.network.api.dto.FastChatRequestDto
import com.jalderel.ai.network.api.dto.FastReferenceGenerationOperationDto
import com.jalderel.ai.network.api.dto.FastReferenceGenerationRequestDto
import com.jalderel.ai.network.api.dto.FastThreadAssetsResponseDto
import com.jalderel.ai.network.api.dto.FastThreadMessagesResponseDto
import com.jalderel.ai.network.api.dto.FastThreadStateResponseDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

@Suppress("TooManyFunctions")
public interface FastAgentApi {
    @Streaming
    @Headers("Accept: text/event-stream, application/json")
    @POST("v1/chat")
    public suspend fun sendChat(@Body body: FastChatRequestDto): Response<ResponseBody>

    @POST("v1/runs/{runId}/cancel")
    @Headers("Accept: application/json")
    public suspend fun cancelRun(@Path("runId") runId: String): Response<Unit>

    /**
     * The afterSequence value goes out as the after_seq query parameter, on the same unbuffered
     * streaming path as sendChat.
     */
    @Streaming
    @GET("v1/chat/{threadId}/stream")
    @Headers("Accept: text/event-stream")
    public suspend fun reconnectStream(
        @Path("threadId") threadId: String,
        @Query("after_seq") afterSequence: Long,
    ): Response<ResponseBody>

    /**
     * When the caller omits limit, FAST_AGENT_MESSAGES_LIMIT is used and the request carries
     * limit=200.
     */
    @Headers("Accept: application/json")
    @GET("v1/threads/{threadId}/messages")
    public suspend fun getMessages(
        @Path("threadId") threadId: String,
        @Query("limit") limit: Int = FAST_AGENT_MESSAGES_LIMIT,
    ): FastThreadMessagesResponseDto

    @Headers("Accept: application/json")
    @GET("v1/threads/{threadId}/state")
    public suspend fun getState(@Path("threadId") threadId: String): FastThreadStateResponseDto

    @Headers("Accept: application/json", "Content-Type: application/json")
    @PATCH("v1/threads/{threadId}/auto-mode")
    public suspend fun updateAutoMode(
        @Path("threadId") threadId: String,
        @Body body: FastAutoModeRequestDto,
    ): Response<Unit>

    /**
     * A null assetType leaves the type query parameter out of the URL entirely.
     */
    @GET("v1/threads/{threadId}/assets")
    @Headers("Accept: application/json")
    public suspend fun getAssets(
        @Path("threadId") threadId: String,
        @Query("type") assetType: String? = null,
    ): FastThreadAssetsResponseDto

    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("v1/media/presign")
    public suspend fun presignMedia(@Body body: FastAgentMediaPresignRequestDto): FastAgentMediaPresignResponseDto

    @Headers("Accept: application/json")
    @POST("v1/threads/{threadId}/reference-images/{targetRefId}/generations")
    public suspend fun submitReferenceGeneration(
        @Path("threadId") threadId: String,
        @Path("targetRefId") targetRefId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: FastReferenceGenerationRequestDto,
    ): FastReferenceGenerationOperationDto

    @Headers("Accept: application/json")
    @POST("v1/threads/{threadId}/reference-image-generations/{operationId}/query")
    public suspend fun queryReferenceGeneration(
        @Path("threadId") threadId: String,
        @Path("operationId") operationId: String,
    ): FastReferenceGenerationOperationDto
}
