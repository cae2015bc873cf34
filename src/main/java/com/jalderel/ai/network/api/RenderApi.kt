/*
 * Declares the render-task endpoints as Retrofit suspend functions, so they must be called from a
 * coroutine. They create render, transcription and merge jobs, save style and merge settings, and
 * read task state. Each call is a POST with a request DTO as its body, and each reply comes back
 * wrapped in ApiResponse.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.CheckTaskStatusReqDto
import com.jalderel.ai.network.api.dto.CreateRenderTaskReqDto
import com.jalderel.ai.network.api.dto.CreateTranscribeReqDto
import com.jalderel.ai.network.api.dto.GetTaskDetailReqDto
import com.jalderel.ai.network.api.dto.MergeConfigDataDto
import com.jalderel.ai.network.api.dto.MergeConfigQueryReqDto
import com.jalderel.ai.network.api.dto.MergeConfigSaveReqDto
import com.jalderel.ai.network.api.dto.MergeVideoTaskDetailDto
import com.jalderel.ai.network.api.dto.RenderTaskDetailDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskCreateReqDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskDetailReqDto
import com.jalderel.ai.network.api.dto.SaveStyleConfigReqDto
import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RenderApi {
    /**
     * The payload is only a Boolean flag, so this call returns no identifier for the created
     * render task.
     */
    @POST("v1/aiAgent/renderTask/createRenderTask")
    suspend fun createRenderTask(
        @Body body: CreateRenderTaskReqDto,
    ): ApiResponse<Boolean>

    /**
     * Unlike createRenderTask, the payload here is an Int rather than a Boolean.
     */
    @POST("v1/aiAgent/renderTask/createTranscribeTask")
    suspend fun createTranscribeTask(
        @Body body: CreateTranscribeReqDto,
    ): ApiResponse<Int>

    @POST("v1/aiAgent/renderTask/saveStyleConfig")
    suspend fun saveStyleConfig(
        @Body body: SaveStyleConfigReqDto,
    ): ApiResponse<Boolean>

    @POST("v1/aiAgent/renderTask/getTaskDetailInfo")
    suspend fun getTaskDetailInfo(
        @Body body: GetTaskDetailReqDto,
    ): ApiResponse<RenderTaskDetailDto>

    /**
     * This call returns the same RenderTaskDetailDto type as getTaskDetailInfo, so both replies
     * can be read the same way.
     */
    @POST("v1/aiAgent/renderTask/checkTaskStatus")
    suspend fun checkTaskStatus(
        @Body body: CheckTaskStatusReqDto,
    ): ApiResponse<RenderTaskDetailDto>

    /**
     * The payload is an untyped kotlinx JsonElement tree, so any reply shape deserializes without
     * a dedicated DTO.
     */
    @POST("v1/aiAgent/renderTask/saveRenderVideoMergeConfig")
    suspend fun saveRenderVideoMergeConfig(
        @Body body: MergeConfigSaveReqDto,
    ): ApiResponse<JsonElement>

    /**
     * The payload type is nullable, so callers must handle a reply that carries no merge config
     * data.
     */
    @POST("v1/aiAgent/renderTask/getLatestRenderVideoMergeConfig")
    suspend fun getLatestRenderVideoMergeConfig(
        @Body body: MergeConfigQueryReqDto,
    ): ApiResponse<MergeConfigDataDto?>

    @POST("v1/aiAgent/renderTask/createRenderVideoMergeTask")
    suspend fun createRenderVideoMergeTask(
        @Body body: RenderVideoMergeTaskCreateReqDto,
    ): ApiResponse<Int?>

    /**
     * The no-cache header makes any HTTP cache revalidate with the server, so repeated detail
     * requests don't get a stored reply.
     */
    @Headers("Cache-Control: no-cache")
    @POST("v1/aiAgent/renderTask/getRenderVideoMergeTaskDetailInfo")
    suspend fun getRenderVideoMergeTaskDetailInfo(
        @Body body: RenderVideoMergeTaskDetailReqDto,
    ): ApiResponse<MergeVideoTaskDetailDto?>
}
