package com.jalderel.ai.adapter.music.real

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.MusicApi
import com.jalderel.ai.network.api.dto.MusicInfoReqDto
import com.jalderel.ai.network.api.dto.SaveMusicReqDto
import com.jalderel.ai.network.api.dto.TrendingReqDto
import com.jalderel.ai.network.api.dto.UsedTrackReqDto
import com.jalderel.ai.spec.music.MusicInfo
import com.jalderel.ai.spec.music.MusicPlatformConfig
import com.jalderel.ai.spec.music.MusicService
import com.jalderel.ai.spec.music.TrendingSongPage
import com.jalderel.ai.spec.music.UsedTrackPage
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import com.jalderel.ai.network.api.dto.MusicInfoDto
import com.jalderel.ai.network.api.dto.TrendingSongDto
import com.jalderel.ai.network.api.dto.UsedTrackDto
import com.jalderel.ai.spec.music.TrendingSong
import com.jalderel.ai.spec.music.UsedTrack

class RealMusicAdapter(
    private val api: MusicApi,
) : MusicService {

    /**
     * Only a successful result is converted to MusicInfo. An AppError failure from safeApiCall is
     * returned unchanged.
     */
    override suspend fun getMusicInfo(musicId: Long): Result<MusicInfo> = safeApiCall {
        api.musicInfoV2(MusicInfoReqDto(musicId = musicId))
    }.map { data -> data.toDomain() }

    /** Returns the hardcoded fallback list. */
    override suspend fun getPlatformConfigs(): Result<List<MusicPlatformConfig>> =
        Result.success(FALLBACK_PLATFORMS)

    /**
     * Song counts arrive as Long and are clamped to fit Int. For example, a playCount of
     * 3,000,000,000 becomes 2147483647, while 500 stays 500.
     */
    override suspend fun listTrendingSongs(
        anchor: String?,
        limit: Int,
        platform: String?,
    ): Result<TrendingSongPage> = safeApiCall {
        // A null anchor is sent as "0", which requests the first page. A null platform is
        // forwarded as null.
        api.findHotSongList(
            TrendingReqDto(
                anchor = anchor ?: "0",
                limit = limit,
                platform = platform,
            )
        )
    }.map { data ->
        TrendingSongPage(
            anchor = data.anchor,
            end = data.end,
            list = data.list.map { it.toDomain() },
        )
    }

    override suspend fun listUsedTracks(
        anchor: String?,
        limit: Int,
    ): Result<UsedTrackPage> = safeApiCall {
        // A null anchor is sent as "0". Only the user's own tracks are listed.
        api.musicListV2(
            UsedTrackReqDto(
                anchor = anchor ?: "0",
                limit = limit,
                isMe = true,
            )
        )
    }.map { data ->
        UsedTrackPage(
            anchor = data.anchor,
            end = data.end,
            total = data.total,
            list = data.list.map { it.toDomain() },
        )
    }

    /**
     * The server's data is returned untyped as Any?. Because safeApiCall fails on null data, a
     * save whose response is successful but has no data still yields AppError.Server with "Empty
     * response data".
     */
    override suspend fun saveMusic(
        copyUrl: String,
        name: String?,
        author: String?,
        coverUrl: String?,
        platform: String?,
        sn: String?,
    ): Result<Any?> = safeApiCall {
        api.saveMusicV3(
            SaveMusicReqDto(
                copyUrl = copyUrl,
                name = name,
                author = author,
                coverUrl = coverUrl,
                platform = platform,
                sn = sn,
            )
        )
    }

    /**
     * The same list instance is returned by every getPlatformConfigs call.
     */
    private companion object {
        /** Hardcoded fallback list of supported music platforms. */
        val FALLBACK_PLATFORMS = listOf(
            MusicPlatformConfig("spotify", "Spotify", 1),
            MusicPlatformConfig("soundcloud", "SoundCloud", 1),
            MusicPlatformConfig("youtube", "YouTube", 1),
            MusicPlatformConfig("youtu.be", "YouTube Short", 1),
            MusicPlatformConfig("suno", "Suno", 1),
            MusicPlatformConfig("udio", "Udio", 1),
            MusicPlatformConfig("stableaudio", "StableAudio", 1),
            MusicPlatformConfig("tiktok", "TikTok", 1),
            MusicPlatformConfig("jalderel", "Jalderel", 1),
            MusicPlatformConfig("riffusion", "Riffusion", 1),
        )
    }
}

/**
 * Runs an API call and turns its response or failure into a [Result]:
 * missing data and unsuccessful responses become [AppError.Server],
 * I/O failures [AppError.Network], cancellation is rethrown, and anything else
 * [AppError.Unknown].
 */
private inline fun <T> safeApiCall(call: () -> ApiResponse<T>): Result<T> =
    try {
        // safeApiCall is inline, so the lambda's body is inlined into the suspend caller. This
        // lets it call suspend MusicApi functions directly.
        val response = call()
        // A success flag alone is not enough. Data must also be non-null to produce
        // Result.success.
        if (response.isSuccess) {
            val data = response.data
            if (data == null) {
                // The numeric response code is carried as a string in the Server error.
                Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
            } else {
                Result.success(data)
            }
        } else {
            // When the response has no message, "Request failed" is used instead.
            Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
        }
    } catch (e: AppError) {
        // AppError is caught before Exception, so an already-typed error passes through as-is.
        // Otherwise the final catch would wrap it as Unknown.
        Result.failure(e)
    } catch (e: CancellationException) {
        // Cancellation must be rethrown, not turned into a failure, so the coroutine actually
        // stops. This catch must come before the Exception catch, which would otherwise swallow
        // it.
        throw e
    } catch (e: IOException) {
        // Only IOException maps to Network. Any other exception falls through to Unknown.
        Result.failure(AppError.Network(e.message ?: "Network error"))
    } catch (e: Exception) {
        Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
    }

// —— Dto → Spec 映射 —— //

// 计数超出 Int 范围时截断为 Int.MAX_VALUE
private fun TrendingSongDto.toDomain(): TrendingSong = TrendingSong(
    musicId = musicId,
    sn = sn,
    platform = platform,
    name = name,
    author = author,
    coverUrl = coverUrl,
    url = url,
    playCount = playCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
    likesCount = likesCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
)

/**
 * Fields are copied one-to-one, and status is passed through without interpretation.
 */
private fun UsedTrackDto.toDomain(): UsedTrack = UsedTrack(
    userMusicRelId = userMusicRelId,
    musicId = musicId,
    sn = sn,
    platform = platform,
    status = status,
    name = name,
    author = author,
    coverUrl = coverUrl,
    url = url,
)

/**
 * Unlike the trending counts, beats, duration and bpm are copied with no clamping or conversion.
 */
private fun MusicInfoDto.toDomain(): MusicInfo = MusicInfo(
    musicId = musicId,
    sn = sn,
    name = name,
    author = author,
    coverUrl = coverUrl,
    url = url,
    status = status,
    beats = beats,
    duration = duration,
    bpm = bpm,
)
