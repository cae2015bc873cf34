package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastMusicApi
import com.jalderel.ai.network.api.SunoProxyApi
import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.network.api.dto.FastCatalogSaveMusicReqDto
import com.jalderel.ai.network.api.dto.FastLocalUploadSaveMusicReqDto
import com.jalderel.ai.network.api.dto.FastMusicInfoReqDto
import com.jalderel.ai.network.api.dto.FastMusicItemDto
import com.jalderel.ai.network.api.dto.FastMusicPlatformConfigDto
import com.jalderel.ai.network.api.dto.FastTrendingMusicReqDto
import com.jalderel.ai.network.api.dto.FastUrlImportSaveMusicReqDto
import com.jalderel.ai.network.api.dto.FastUsedMusicReqDto
import com.jalderel.ai.network.api.dto.FastUserAssetSaveMusicReqDto
import com.jalderel.ai.network.api.dto.UserAssetListReqDto
import com.jalderel.ai.network.api.dto.UserAssetTypeDto
import com.jalderel.ai.spec.fast.music.FastMusicInfo
import com.jalderel.ai.spec.fast.music.FastMusicPage
import com.jalderel.ai.spec.fast.music.FastMusicPlatformConfig
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.music.FastUserAudioPage

import kotlinx.serialization.json.Json

/**
 * Music-selection adapter backed by the Fast music, user asset and Suno proxy APIs.
 *
 * Each operation wraps its call in [fastResult] and maps the response data to domain models.
 */
class RealFastMusicSelectionAdapter(
    private val api: FastMusicApi,
    private val userAssetApi: UserAssetApi,
    private val sunoProxyApi: SunoProxyApi,
    private val json: Json = FastRetrofitFactory.DEFAULT_JSON,
) : FastMusicSelectionService {
    override suspend fun loadMusicInfo(musicId: Long): Result<FastMusicInfo> {
        return fastResult("Fast music analysis") {
            api.getMusicInfo(FastMusicInfoReqDto(musicId = musicId)).requireData().toDomain()
        }
    }

    override suspend fun loadPlatformConfigs(): Result<List<FastMusicPlatformConfig>> {
        return fastResult("Fast music platform config") {
            // Unlike the other calls, this response is checked by hand, and its data arrives as a
            // JSON string rather than a typed object.
            val response = api.getPlatformConfig(CONFIG_KEY)
            // Both 0 and 200 count as success. Any other code, for example 500, becomes
            // AppError.Server with code "500" and the server's message, or a fixed fallback
            // message when the server sends none.
            if (response.code != 0 && response.code != 200) {
                throw AppError.Server(
                    code = response.code.toString(),
                    message = response.message ?: "Fast music platform config failed",
                )
            }
            val payload = response.data ?: throw IllegalArgumentException("platform config data is missing")
            // Decoding uses the injected Json instance, so its settings decide how unknown or
            // missing fields are handled. A payload that is not a JSON array of configs throws
            // here and ends up in the Result.
            val configs = json.decodeFromString<List<FastMusicPlatformConfigDto>>(payload)
            configs.map { it.toDomain() }
        }
    }

    override suspend fun loadTrending(platform: String, limit: Int): Result<List<FastMusicTrack>> {
        return fastResult("Fast trending music") {
            // Items without a URL are dropped after the call, so the returned list can be shorter
            // than limit.
            api.findTrendingMusic(
                FastTrendingMusicReqDto(
                    limit = limit,
                    platform = platform,
                ),
            ).requireData().list.mapNotNull { it.toDomainTrack() }
        }
    }

    override suspend fun loadUsed(anchor: String?, limit: Int): Result<FastMusicPage> {
        return fastResult("Fast used music") {
            // A null anchor is sent as "0" to request the first page, and only the user's own
            // tracks are listed.
            val list = api.findUsedMusic(
                FastUsedMusicReqDto(
                    anchor = anchor ?: "0",
                    limit = limit,
                    isMe = true,
                ),
            ).requireData().list
            // The tracks are followed by fixed null and true arguments, and any anchor from the
            // response is ignored. Callers therefore get one page per call, whatever anchor they
            // passed.
            FastMusicPage(list.mapNotNull { it.toDomainTrack() }, null, true)
        }
    }

    override suspend fun loadUserAudio(anchor: String?, limit: Int): Result<FastUserAudioPage> {
        return fastResult("Fast user audio") {
            // The anchor is passed through unchanged, including null, unlike loadUsed, which sends
            // "0".
            val response = userAssetApi.listUserAssets(
                UserAssetListReqDto(
                    assetType = UserAssetTypeDto.AUDIO,
                    anchor = anchor,
                    limit = limit,
                ),
            ).requireData()
            // Unlike loadUsed, this keeps the anchor and end flag from the response so callers can
            // request the next page.
            FastUserAudioPage(
                tracks = response.list.map { it.toFastTrack() },
                anchor = response.anchor,
                end = response.end,
            )
        }
    }

    override suspend fun resolveSunoRedirect(url: String): Result<String> {
        return fastResult("Fast Suno import") {
            // This returns a raw HTTP response, so the status code is checked here instead of a
            // code field in a body.
            val response = sunoProxyApi.resolveRedirect(url)
            // Only HTTP 200 is accepted. A 302 response, for example, fails with code
            // FAST_SUNO_PROXY_302.
            if (response.code() != 200) {
                throw AppError.Server(
                    code = "FAST_SUNO_PROXY_${response.code()}",
                    message = "Suno redirect failed",
                )
            }
            // A null body, a missing redirectPath, or a path that is only whitespace all become an
            // empty string and throw. Otherwise the trimmed path is returned.
            response.body()?.redirectPath?.trim().orEmpty().ifBlank {
                throw IllegalArgumentException("Suno redirect is empty")
            }
        }
    }

    override suspend fun saveCatalogSelection(track: FastMusicTrack): Result<Long> {
        return fastResult("Fast catalog music save") {
            // Null title, artist, cover or audio URL are sent as empty strings, while sn and
            // platform are sent exactly as the track holds them.
            val response = api.saveCatalogMusic(
                FastCatalogSaveMusicReqDto(
                    name = track.title ?: "",
                    author = track.artist ?: "",
                    coverUrl = track.coverUrl ?: "",
                    copyUrl = track.audioUrl ?: "",
                    sn = track.assetSn,
                    platform = track.platform,
                ),
            )
            response.requireData().requireMusicId("Fast catalog music save")
        }
    }

    override suspend fun saveLocalUpload(
        copyUrl: String,
        name: String,
        durationSeconds: Double,
        author: String,
        coverUrl: String,
    ): Result<Long> {
        return fastResult("Fast local music save") {
            api.saveLocalUploadMusic(
                FastLocalUploadSaveMusicReqDto(
                    name = name,
                    author = author,
                    coverUrl = coverUrl,
                    copyUrl = copyUrl,
                    duration = durationSeconds,
                ),
            ).requireData().requireMusicId("Fast local music save")
        }
    }

    override suspend fun saveUrlImport(copyUrl: String): Result<Long> {
        return fastResult("Fast URL music save") {
            api.saveImportedMusic(
                FastUrlImportSaveMusicReqDto(copyUrl = copyUrl),
            ).requireData().requireMusicId("Fast URL music save")
        }
    }

    override suspend fun saveUserAsset(track: FastMusicTrack): Result<Long> {
        return fastResult("Fast user asset save") {
            // A null or empty sn is rejected before any request is made. The check fails inside
            // fastResult, so it still comes back as a failed Result.
            val assetSn = track.assetSn?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("Fast user asset is missing sn")
            api.saveUserAssetMusic(
                FastUserAssetSaveMusicReqDto(
                    name = track.title ?: "",
                    author = track.artist ?: "",
                    coverUrl = track.coverUrl ?: "",
                    copyUrl = track.audioUrl ?: "",
                    duration = track.durationSeconds,
                    sn = assetSn,
                ),
            ).requireData().requireMusicId("Fast user asset save")
        }
    }

    companion object {
        /**
         * Sent as the key in the platform config request.
         */
        const val CONFIG_KEY = "danceMusicPlatformConfig"
    }
}

// Items without a playable URL are skipped; the id falls back from musicId to sn.
private fun FastMusicItemDto.toDomainTrack(): FastMusicTrack? {
    // isNullOrBlank covers null, empty and whitespace-only URLs, so callers using mapNotNull drop
    // those items.
    if (url.isNullOrBlank()) return null
    // For example, a musicId of 42 gives the id "42". A null musicId with an sn of "abc" gives
    // "abc", and when both are null the id is "".
    return FastMusicTrack(
        musicId?.toString() ?: sn ?: "",
        musicId,
        name,
        author,
        coverUrl,
        url,
        duration,
        platform,
        assetSn = sn,
        platform = platform,
    )
}
