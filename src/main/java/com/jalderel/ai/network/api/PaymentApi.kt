/*
 * Declares the credit, plan, coupon and membership endpoints as Retrofit suspend functions. Their
 * ApiResponse results carry DTOs, plain Strings, Booleans or lists, so apiCall suits DTOs that
 * need mapping and safeApi suits payloads used as they are.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.AIGCMemberDetailRespDto
import com.jalderel.ai.network.api.dto.AttachCouponReqDto
import com.jalderel.ai.network.api.dto.AttachCouponRespDto
import com.jalderel.ai.network.api.dto.NeverOpenedRespDto
import com.jalderel.ai.network.api.dto.PortalLinkReqDto
import com.jalderel.ai.network.api.dto.SwitchPlanReqDto
import com.jalderel.ai.network.api.dto.TopupItemDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Credits / payment / plans / coupons.
 */
interface PaymentApi {
    /**
     * Declared as POST, yet it takes no body parameter, so no request DTO is sent.
     */
    @POST("v1/member/ai/topupList")
    suspend fun topupList(): ApiResponse<List<TopupItemDto>>

    /**
     * The result is a bare String in data. A success with null data still counts as a failure
     * under safeApi.
     */
    @POST("v1/aiMember/pay/genAIGCCustomerPortalLink")
    suspend fun genCustomerPortalLink(@Body body: PortalLinkReqDto): ApiResponse<String>

    /** Detailed subscription state. */
    @POST("v1/member/info/getAIGCMemberDetailInfo")
    suspend fun getAIGCMemberDetailInfo(): ApiResponse<AIGCMemberDetailRespDto>

    /**
     * Switch subscription plan.
     */
    @POST("v1/aiMember/plan/switch")
    suspend fun switchPlan(@Body body: SwitchPlanReqDto): ApiResponse<Boolean>

    /**
     * Apply a coupon.
     */
    @POST("v1/aiMember/coupon/attachAiCoupon")
    suspend fun attachCoupon(@Body body: AttachCouponReqDto): ApiResponse<AttachCouponRespDto>

    /** Checks whether the user has never opened an AI membership. */
    @GET("v1/aiMember/info/checkNeverOpenedAiMember")
    suspend fun checkNeverOpenedMember(): ApiResponse<NeverOpenedRespDto>
}
