/*
 * Declares the notification endpoints as Retrofit suspend functions that return lists inside the
 * ApiResponse wrapper.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.BannerDto
import com.jalderel.ai.network.api.dto.FeedItemDto
import com.jalderel.ai.network.api.dto.PopupDto
import com.jalderel.ai.network.api.dto.PopupReqDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Notifications / banners / popups / feeds.
 */
interface NotificationApi {
    /**
     * Takes no parameters. Under safeApi, a null data is a failure while an empty list is a
     * success.
     */
    @GET("v1/user/notify/listAiBanners")
    suspend fun listAiBanners(): ApiResponse<List<BannerDto>>

    @GET("v1/user/notify/listAiFeeds")
    suspend fun listAiFeeds(): ApiResponse<List<FeedItemDto>>

    /**
     * Unlike the two GET calls, popups need a PopupReqDto sent as the POST body.
     */
    @POST("v1/user/notify/listAiPopups")
    suspend fun listAiPopups(@Body body: PopupReqDto): ApiResponse<List<PopupDto>>
}
