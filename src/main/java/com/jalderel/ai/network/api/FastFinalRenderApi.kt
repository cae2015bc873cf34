/*
 * Declares the Retrofit POSTs for final video merge rendering. They read and save the merge
 * configuration, create a merge render task, and read task details through three separate
 * endpoints. Every call sends a JSON body and returns a FastFinalBackendEnvelopeDto, so status and
 * payload are read from that envelope type.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.FastFinalBackendEnvelopeDto
import com.jalderel.ai.network.api.dto.FastLegacyTaskDetailDto
import com.jalderel.ai.network.api.dto.FastLegacyTaskDetailReqDto
import com.jalderel.ai.network.api.dto.FastMergeConfigDataDto
import com.jalderel.ai.network.api.dto.FastMergeConfigQueryReqDto
import com.jalderel.ai.network.api.dto.FastMergeConfigSaveReqDto
import com.jalderel.ai.network.api.dto.FastMergeRenderCreateReqDto
import com.jalderel.ai.network.api.dto.FastMergeRenderTaskDetailDto
import com.jalderel.ai.network.api.dto.FastMergeRenderTaskDetailReqDto
import com.jalderel.ai.network.api.dto.FastVersionedTaskDetailDto
import com.jalderel.ai.network.api.dto.FastVersionedTaskDetailReqDto
import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.POST

public interface FastFinalRenderApi {
    @POST("v1/aiAgent/renderTask/getLatestRenderVideoMergeConfig")
    public suspend fun queryLatestMergeConfig(
        @Body body: FastMergeConfigQueryReqDto,
    ): FastFinalBackendEnvelopeDto<FastMergeConfigDataDto>

    /**
     * The envelope payload is typed as JsonElement, which leaves its shape undecoded for the
     * caller to inspect.
     */
    @POST("v1/aiAgent/renderTask/saveRenderVideoMergeConfig")
    public suspend fun saveMergeConfig(
        @Body body: FastMergeConfigSaveReqDto,
    ): FastFinalBackendEnvelopeDto<JsonElement>

    /**
     * As with saveMergeConfig, the payload stays a raw JsonElement.
     */
    @POST("v1/aiAgent/renderTask/createRenderVideoMergeTask")
    public suspend fun createMergeRenderTask(
        @Body body: FastMergeRenderCreateReqDto,
    ): FastFinalBackendEnvelopeDto<JsonElement>

    @POST("v1/aiAgent/renderTask/getRenderVideoMergeTaskDetailInfo")
    public suspend fun queryMergeRenderTaskDetail(
        @Body body: FastMergeRenderTaskDetailReqDto,
    ): FastFinalBackendEnvelopeDto<FastMergeRenderTaskDetailDto>

    /**
     * Legacy and versioned task details use different paths, request types and payload DTOs, so
     * each is decoded by its own type.
     */
    @POST("v1/aiAgent/renderTask/getTaskDetailInfo")
    public suspend fun queryLegacyTaskDetail(
        @Body body: FastLegacyTaskDetailReqDto,
    ): FastFinalBackendEnvelopeDto<FastLegacyTaskDetailDto>

    @POST("v1/aiAgent/agent/queryAgentMvWithSlices")
    public suspend fun queryVersionedTaskDetail(
        @Body body: FastVersionedTaskDetailReqDto,
    ): FastFinalBackendEnvelopeDto<FastVersionedTaskDetailDto>
}
