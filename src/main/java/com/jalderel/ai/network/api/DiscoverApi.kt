/*
 * Retrofit interface for browsing and remix. It lists MVs, charts and a chart's songs, loads
 * effect labels and effect videos, and records session views and likes. It also fetches an MV's
 * detail and its remix parameters. All calls are suspend POSTs returning the ApiResponse envelope,
 * and the two record calls return only a Boolean.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.EffectLabelDto
import com.jalderel.ai.network.api.dto.EffectVideoListReqDto
import com.jalderel.ai.network.api.dto.EffectVideoPageDto
import com.jalderel.ai.network.api.dto.LikeSessionReqDto
import com.jalderel.ai.network.api.dto.MvChartListDto
import com.jalderel.ai.network.api.dto.MvChartSongPageDto
import com.jalderel.ai.network.api.dto.MvDetailDto
import com.jalderel.ai.network.api.dto.MvDetailReqDto
import com.jalderel.ai.network.api.dto.MvListPageDto
import com.jalderel.ai.network.api.dto.MvListReqDto
import com.jalderel.ai.network.api.dto.RemixParamsDto
import com.jalderel.ai.network.api.dto.RemixParamsReqDto
import com.jalderel.ai.network.api.dto.TrackBehaviorReqDto
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Discover / MV list and Remix-related endpoints.
 */
interface DiscoverApi {

    @POST("v1/aiAgent/filter/queryAiAgentMvFilterList")
    suspend fun queryAiAgentMvFilterList(@Body body: MvListReqDto): ApiResponse<MvListPageDto>

    @POST("v1/aiAgent/filter/queryAiAgentMusicChartList")
    suspend fun queryAiAgentMusicChartList(@Body body: Map<String, String> = emptyMap()): ApiResponse<MvChartListDto>

    /**
     * The body is a raw map of Long values rather than a DTO, so the caller chooses the key names.
     */
    @POST("v1/aiAgent/filter/getMusicItemsByChartId")
    suspend fun getMusicItemsByChartId(@Body body: Map<String, Long>): ApiResponse<MvChartSongPageDto>

    /**
     * Uses the same empty-map default as the chart list call, and its payload is a plain list
     * rather than a page.
     */
    @POST("v1/aiAgent/agent/getAiAgentVeEffectsLabelList")
    suspend fun getAiAgentVeEffectsLabelList(@Body body: Map<String, String> = emptyMap()): ApiResponse<List<EffectLabelDto>>

    @POST("v1/aiAgent/agent/getAiAgentVeEffectsVideoList")
    suspend fun getAiAgentVeEffectsVideoList(@Body body: EffectVideoListReqDto): ApiResponse<EffectVideoPageDto>

    @POST("v1/aiAgent/filter/recordUserSession")
    suspend fun recordUserSession(@Body body: TrackBehaviorReqDto): ApiResponse<Boolean>

    @POST("v1/aiAgent/filter/recordUserLikeSession")
    suspend fun recordUserLikeSession(@Body body: LikeSessionReqDto): ApiResponse<Boolean>

    // ──────────────────── MV detail & remix params ────────────────────

    @POST("v1/aiAgent/filter/queryAiAgentMvDetail")
    suspend fun queryAiAgentMvDetail(@Body body: MvDetailReqDto): ApiResponse<MvDetailDto>

    /**
     * An MV's remix parameters are fetched separately from its detail, using their own request
     * DTO.
     */
    @POST("v1/aiAgent/filter/queryRemixParams")
    suspend fun queryRemixParams(@Body body: RemixParamsReqDto): ApiResponse<RemixParamsDto>
}
