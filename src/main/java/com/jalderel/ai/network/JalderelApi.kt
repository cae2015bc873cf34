/*
 * Declares the core endpoints as suspend Retrofit methods, each returning an ApiResponse wrapper
 * around its payload type. Relative paths resolve against the base URL of whichever Retrofit
 * creates it. List endpoints page by a cursor string with pageSize defaulting to 20, and Retrofit
 * leaves out any @Query whose value is null, so a first-page call sends no cursor. Map bodies are
 * handed to the installed converter, so the caller chooses their keys and value types.
 */
package com.jalderel.ai.network

import com.jalderel.ai.network.model.ContentDetail
import com.jalderel.ai.network.model.FeedPage
import com.jalderel.ai.network.model.MusicPage
import com.jalderel.ai.network.model.NotificationPage
import com.jalderel.ai.network.model.SubmitResultDto
import com.jalderel.ai.network.model.SubscriptionPlan
import com.jalderel.ai.network.model.TaskStatusResponse
import com.jalderel.ai.network.model.TemplateDto
import com.jalderel.ai.network.model.TokenPair
import com.jalderel.ai.network.model.UserProfile
import com.jalderel.ai.network.model.UserWorksPage

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 核心业务端点的 Retrofit 接口。
 */
interface JalderelApi {

    // ── Auth ─────────────────────────────────────────────────────────────────
    @POST("auth/login")
    suspend fun login(@Body body: Map<String, String>): ApiResponse<TokenPair>

    /**
     * Has no body parameter, so Retrofit sends an empty body for this POST.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiResponse<Unit>

    /**
     * Returns a TokenPair like login; the caller supplies the Map keys.
     */
    @POST("auth/refresh")
    suspend fun refreshToken(@Body body: Map<String, String>): ApiResponse<TokenPair>

    /** 注销账号 */
    @DELETE("user/account")
    suspend fun deleteAccount(): ApiResponse<Unit>

    // ── Device ───────────────────────────────────────────────────────────────
    @POST("device/token")
    suspend fun registerDeviceToken(@Body body: Map<String, String>): ApiResponse<Unit>

    /**
     * Sent as POST to a separate path, with the same Map body shape as registerDeviceToken.
     */
    @POST("device/token/unregister")
    suspend fun unregisterDeviceToken(@Body body: Map<String, String>): ApiResponse<Unit>

    // ── User ─────────────────────────────────────────────────────────────────
    @GET("user/profile")
    suspend fun getUserProfile(): ApiResponse<UserProfile>

    // ── Feeds & Contents ─────────────────────────────────────────────────────
    @GET("feeds")
    suspend fun getFeeds(
        @Query("cursor") cursor: String? = null,
        @Query("pageSize") pageSize: Int = 20
    ): ApiResponse<FeedPage>

    /**
     * Retrofit URL-encodes path values, so an id containing a slash, such as a/b, is sent as
     * contents/a%2Fb.
     */
    @GET("contents/{id}")
    suspend fun getContentDetail(@Path("id") contentId: String): ApiResponse<ContentDetail>

    // ── Tasks ────────────────────────────────────────────────────────────────
    @POST("tasks")
    suspend fun submitTask(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<SubmitResultDto>

    /**
     * Shares the tasks/{id} path with cancelTask; only the HTTP method differs.
     */
    @GET("tasks/{id}")
    suspend fun getTaskStatus(@Path("id") taskId: String): ApiResponse<TaskStatusResponse>

    @DELETE("tasks/{id}")
    suspend fun cancelTask(@Path("id") taskId: String): ApiResponse<Unit>

    // ── Templates ────────────────────────────────────────────────────────────
    @GET("templates")
    suspend fun getTemplates(@Query("category") category: String? = null): ApiResponse<List<TemplateDto>>

    // ── Like ─────────────────────────────────────────────────────────────────
    @POST("contents/{id}/like")
    suspend fun likeContent(@Path("id") contentId: String): ApiResponse<Unit>

    /**
     * Undoes likeContent by sending DELETE to the same path.
     */
    @DELETE("contents/{id}/like")
    suspend fun unlikeContent(@Path("id") contentId: String): ApiResponse<Unit>

    // ── User works（我的作品）───────────────────────────────────────────────
    @GET("user/works")
    suspend fun getUserWorks(
        @Query("cursor") cursor: String? = null,
        @Query("segment") segment: String? = null,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<UserWorksPage>

    // ── Subscription ─────────────────────────────────────────────────────────
    /** 拉订阅方案列表。 */
    @GET("subscriptions/plans")
    suspend fun getSubscriptionPlans(): ApiResponse<List<SubscriptionPlan>>

    // ── Notifications ────────────────────────────────────────────────────────
    @GET("notifications")
    suspend fun getNotifications(
        @Query("cursor") cursor: String? = null,
        @Query("pageSize") pageSize: Int = 20
    ): ApiResponse<NotificationPage>

    /**
     * Marks one notification by id, while markAllNotificationsRead takes no id.
     */
    @POST("notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") notificationId: String): ApiResponse<Unit>

    /**
     * Has no body parameter, so Retrofit sends an empty body, as with logout.
     */
    @POST("notifications/read-all")
    suspend fun markAllNotificationsRead(): ApiResponse<Unit>

    // ── Music ────────────────────────────────────────────────────────────────
    @GET("musics")
    suspend fun getMusics(
        @Query("cursor") cursor: String? = null,
        @Query("pageSize") pageSize: Int = 20
    ): ApiResponse<MusicPage>

    /**
     * keyword is required and non-null, and unlike getMusics, this call sends no pageSize.
     */
    @GET("musics/search")
    suspend fun searchMusics(
        @Query("keyword") keyword: String,
        @Query("cursor") cursor: String? = null,
    ): ApiResponse<MusicPage>
}
