/*
 * Declares two Retrofit POSTs for authorization: one reads the current status and one confirms it,
 * and both results are wrapped in ApiResponse.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.FastCreateAuthorizationConfirmReqDto
import com.jalderel.ai.network.api.dto.FastCreateAuthorizationStatusDto
import com.jalderel.ai.network.api.dto.FastCreateAuthorizationStatusReqDto
import retrofit2.http.Body
import retrofit2.http.POST

public interface FastCreateAuthorizationApi {
    /**
     * Although this call reads data, its parameters travel in a JSON body, so it is a POST rather
     * than a GET.
     */
    @POST("v1/aiVideo/getAuthorizationStatus")
    public suspend fun getAuthorizationStatus(
        @Body body: FastCreateAuthorizationStatusReqDto,
    ): ApiResponse<FastCreateAuthorizationStatusDto>

    @POST("v1/aiVideo/confirmAuthorization")
    public suspend fun confirmAuthorization(
        @Body body: FastCreateAuthorizationConfirmReqDto,
    ): ApiResponse<Boolean>
}
