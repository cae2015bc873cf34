/*
 * Declares upload-related suspend endpoints: generating signed upload URLs, then creating and
 * reading platform videos. All three POST a request DTO and get their payload inside ApiResponse.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.CreatePlatformVideoReqDto
import com.jalderel.ai.network.api.dto.GetPlatformVideoReqDto
import com.jalderel.ai.network.api.dto.PlatformVideoDto
import com.jalderel.ai.network.api.dto.UploadSignItemDto
import com.jalderel.ai.network.api.dto.UploadSignReqDto
import retrofit2.http.Body
import retrofit2.http.POST

interface UploadApi {
    /**
     * This path uses the api/v2 prefix, unlike the v1 routes below, and one request returns a list
     * of signed items.
     */
    @POST("api/v2/file/genUploadSignUrl")
    suspend fun genUploadSignUrl(
        @Body body: UploadSignReqDto,
    ): ApiResponse<List<UploadSignItemDto>>

    @POST("v1/autoCaption/video/createPlatformVideo")
    suspend fun createPlatformVideo(
        @Body body: CreatePlatformVideoReqDto,
    ): ApiResponse<Long>

    @POST("v1/autoCaption/video/getPlatformVideo")
    suspend fun getPlatformVideo(
        @Body body: GetPlatformVideoReqDto,
    ): ApiResponse<PlatformVideoDto>
}
