package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.BriviRenCapabilitiesDto
import com.jalderel.ai.network.api.dto.BriviRenCreateTaskReqDto
import com.jalderel.ai.network.api.dto.BriviRenTaskDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit service for Photo Karaoke tasks. Non-2xx responses throw HttpException from these
 * suspend calls, and BriviRenMapper.httpError turns them into a BriviRenTaskError.
 */
interface BriviRenApi {
    @GET("photo-karaoke/capabilities")
    suspend fun getCapabilities(): BriviRenCapabilitiesDto

    @POST("photo-karaoke/tasks")
    suspend fun createTask(@Body body: BriviRenCreateTaskReqDto): BriviRenTaskDto

    @GET("photo-karaoke/tasks/{taskId}")
    suspend fun getTask(@Path("taskId") taskId: String): BriviRenTaskDto

    /**
     * Returns the same task shape as getTask, keyed by flow UUID instead of task ID.
     */
    @GET("photo-karaoke/tasks/by-flow/{flowUuid}")
    suspend fun getTaskByFlow(@Path("flowUuid") flowUuid: String): BriviRenTaskDto

    @POST("photo-karaoke/tasks/{taskId}/retry")
    suspend fun retryTask(@Path("taskId") taskId: String): BriviRenTaskDto
}
