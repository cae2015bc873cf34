/*
 * Declares user account endpoints: the current profile, info updates, credit balance and credit
 * usage records. The profile and balance lookups are body-less GETs, while updates and usage
 * queries POST a request DTO.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.CreditsBalanceDto
import com.jalderel.ai.network.api.dto.CreditsUsagePageDto
import com.jalderel.ai.network.api.dto.CreditsUsageReqDto
import com.jalderel.ai.network.api.dto.UpdateUserInfoReqDto
import com.jalderel.ai.network.api.dto.UserMineDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserApi {
    @GET("v1/user/com/mine")
    suspend fun getMine(): ApiResponse<UserMineDto>

    @POST("v1/user/info/update")
    suspend fun updateInfo(@Body body: UpdateUserInfoReqDto): ApiResponse<Boolean>

    /**
     * The no-cache header makes any HTTP cache revalidate with the server, so the balance and the
     * usage records below are never served from a stored reply.
     */
    @GET("v1/user/credits/findCredits")
    @Headers("Cache-Control: no-cache")
    suspend fun findCredits(): ApiResponse<CreditsBalanceDto>

    @POST("v1/user/credits/getCreditsUsageRecords")
    @Headers("Cache-Control: no-cache")
    suspend fun getCreditsUsageRecords(
        @Body body: CreditsUsageReqDto,
    ): ApiResponse<CreditsUsagePageDto>
}
