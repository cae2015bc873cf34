/*
 * Retrofit interface for the billing endpoints under app/api/v1/billing: products, current
 * subscription, orders, subscription upgrades, and purchase confirmation and restore. Every call
 * suspends and returns the ApiResponse envelope. Order creation, order lookup and purchase
 * confirmation all return BillingOrderRespDto.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.BillingConfirmReqDto
import com.jalderel.ai.network.api.dto.BillingCreateOrderReqDto
import com.jalderel.ai.network.api.dto.BillingOrderRespDto
import com.jalderel.ai.network.api.dto.BillingProductsReqDto
import com.jalderel.ai.network.api.dto.BillingProductsRespDto
import com.jalderel.ai.network.api.dto.BillingRestoreReqDto
import com.jalderel.ai.network.api.dto.BillingRestoreRespDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeConfirmReqDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeReqDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeRespDto
import com.jalderel.ai.network.api.dto.CurrentSubscriptionRespDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * App BFF billing endpoints.
 */
interface AppBffBillingApi {

    @POST("app/api/v1/billing/products")
    suspend fun products(@Body body: BillingProductsReqDto): ApiResponse<BillingProductsRespDto>

    @GET("app/api/v1/billing/subscription")
    suspend fun getCurrentSubscription(): ApiResponse<CurrentSubscriptionRespDto>


    @POST("app/api/v1/billing/orders")
    suspend fun createOrder(@Body body: BillingCreateOrderReqDto): ApiResponse<BillingOrderRespDto>

    /**
     * The order id is sent as the order_id query parameter, and Retrofit URL-encodes the value.
     */
    @GET("app/api/v1/billing/order")
    suspend fun getOrder(@Query("order_id") orderId: String): ApiResponse<BillingOrderRespDto>

    /**
     * Creating an upgrade and confirming it are separate calls with separate request DTOs, but
     * both return BillingSubscriptionUpgradeRespDto.
     */
    @POST("app/api/v1/billing/subscription-upgrades")
    suspend fun createSubscriptionUpgrade(
        @Body body: BillingSubscriptionUpgradeReqDto
    ): ApiResponse<BillingSubscriptionUpgradeRespDto>

    @POST("app/api/v1/billing/subscription-upgrades/confirm")
    suspend fun confirmSubscriptionUpgrade(
        @Body body: BillingSubscriptionUpgradeConfirmReqDto
    ): ApiResponse<BillingSubscriptionUpgradeRespDto>

    @POST("app/api/v1/billing/purchases/confirm")
    suspend fun confirm(@Body body: BillingConfirmReqDto): ApiResponse<BillingOrderRespDto>

    /**
     * Restore has its own response type, BillingRestoreRespDto, unlike confirm.
     */
    @POST("app/api/v1/billing/purchases/restore")
    suspend fun restore(@Body body: BillingRestoreReqDto): ApiResponse<BillingRestoreRespDto>
}
