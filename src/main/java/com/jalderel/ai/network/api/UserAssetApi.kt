/*
 * Fetches user assets by POSTing a UserAssetListReqDto and gets back a UserAssetListDto inside an
 * ApiResponse wrapper.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.UserAssetListDto
import com.jalderel.ai.network.api.dto.UserAssetListReqDto
import retrofit2.http.Body
import retrofit2.http.POST

interface UserAssetApi {
    @POST("v1/userAsset/list")
    suspend fun listUserAssets(
        @Body body: UserAssetListReqDto,
    ): ApiResponse<UserAssetListDto>
}
