/*
 * Declares the Retrofit music endpoints: a platform configuration lookup, trending and used song
 * lists, single song info, and saving a song. The four save methods share one path and differ only
 * in their request DTO, so the same endpoint receives whichever body shape the chosen method
 * encodes. Every result is wrapped in ApiResponse.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.FastCatalogSaveMusicReqDto
import com.jalderel.ai.network.api.dto.FastLocalUploadSaveMusicReqDto
import com.jalderel.ai.network.api.dto.FastMusicInfoDto
import com.jalderel.ai.network.api.dto.FastMusicInfoReqDto
import com.jalderel.ai.network.api.dto.FastMusicListDto
import com.jalderel.ai.network.api.dto.FastTrendingMusicReqDto
import com.jalderel.ai.network.api.dto.FastUrlImportSaveMusicReqDto
import com.jalderel.ai.network.api.dto.FastUsedMusicReqDto
import com.jalderel.ai.network.api.dto.FastUserAssetSaveMusicReqDto
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@Suppress("TooManyFunctions")
public interface FastMusicApi {
    /**
     * The key is sent as a query parameter, for example FAST_MUSIC_PLATFORM_CONFIG_KEY, and the
     * configuration comes back as a String payload.
     */
    @GET("api/v1/common/config")
    public suspend fun getPlatformConfig(
        @Query("key") key: String,
    ): ApiResponse<String>

    /**
     * Trending and used song lists both decode into FastMusicListDto.
     */
    @POST("v1/dance/findHotSongList")
    public suspend fun findTrendingMusic(
        @Body body: FastTrendingMusicReqDto,
    ): ApiResponse<FastMusicListDto>

    @POST("v1/dance/music/musicListV2")
    public suspend fun findUsedMusic(
        @Body body: FastUsedMusicReqDto,
    ): ApiResponse<FastMusicListDto>

    @POST("v1/dance/music/musicInfoV2")
    public suspend fun getMusicInfo(
        @Body body: FastMusicInfoReqDto,
    ): ApiResponse<FastMusicInfoDto>

    @Suppress("LongParameterList")
    @POST("v1/dance/music/saveMusicV3")
    public suspend fun saveCatalogMusic(
        @Body body: FastCatalogSaveMusicReqDto,
    ): ApiResponse<JsonPrimitive>

    /**
     * This uses the same path as saveCatalogMusic, and only the body type differs. Each save
     * yields a JsonPrimitive scalar payload.
     */
    @POST("v1/dance/music/saveMusicV3")
    public suspend fun saveImportedMusic(
        @Body body: FastUrlImportSaveMusicReqDto,
    ): ApiResponse<JsonPrimitive>

    @POST("v1/dance/music/saveMusicV3")
    public suspend fun saveLocalUploadMusic(
        @Body body: FastLocalUploadSaveMusicReqDto,
    ): ApiResponse<JsonPrimitive>

    @POST("v1/dance/music/saveMusicV3")
    public suspend fun saveUserAssetMusic(
        @Body body: FastUserAssetSaveMusicReqDto,
    ): ApiResponse<JsonPrimitive>
}
