/*
 * Declares the music endpoints as Retrofit suspend functions. Each one POSTs a request DTO as the
 * body and returns the server's ApiResponse wrapper, which safeApi or apiCall can turn into a
 * Result.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.MusicInfoDto
import com.jalderel.ai.network.api.dto.MusicInfoReqDto
import com.jalderel.ai.network.api.dto.SaveMusicReqDto
import com.jalderel.ai.network.api.dto.TrendingPageDto
import com.jalderel.ai.network.api.dto.TrendingReqDto
import com.jalderel.ai.network.api.dto.UsedTrackPageDto
import com.jalderel.ai.network.api.dto.UsedTrackReqDto
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Music browsing & saving APIs.
 */
interface MusicApi {

    /**
     * Trending songs come back as a TrendingPageDto, not as a bare list.
     */
    @POST("v1/dance/findHotSongList")
    suspend fun findHotSongList(@Body body: TrendingReqDto): ApiResponse<TrendingPageDto>

    /**
     * Uses POST even though it is a read, with the query carried in MusicInfoReqDto.
     */
    @POST("v1/dance/music/musicInfoV2")
    suspend fun musicInfoV2(@Body body: MusicInfoReqDto): ApiResponse<MusicInfoDto>

    @POST("v1/dance/music/musicListV2")
    suspend fun musicListV2(@Body body: UsedTrackReqDto): ApiResponse<UsedTrackPageDto>

    /**
     * Save a song. The response carries a Long id.
     */
    @POST("v1/dance/music/saveMusicV3")
    suspend fun saveMusicV3(@Body body: SaveMusicReqDto): ApiResponse<Long>
}
