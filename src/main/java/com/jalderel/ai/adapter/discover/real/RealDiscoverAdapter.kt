package com.jalderel.ai.adapter.discover.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.DiscoverApi
import com.jalderel.ai.network.api.dto.EffectLabelDto
import com.jalderel.ai.network.api.dto.EffectVideoListReqDto
import com.jalderel.ai.network.api.dto.EffectVideoPageDto
import com.jalderel.ai.network.api.dto.LikeBodyDto
import com.jalderel.ai.network.api.dto.LikeSessionReqDto
import com.jalderel.ai.network.api.dto.MvChartListDto
import com.jalderel.ai.network.api.dto.MvChartSongPageDto
import com.jalderel.ai.network.api.dto.MvDetailDto
import com.jalderel.ai.network.api.dto.MvDetailReqDto
import com.jalderel.ai.network.api.dto.MvListPageDto
import com.jalderel.ai.network.api.dto.MvListReqDto
import com.jalderel.ai.network.api.dto.MvSortDto
import com.jalderel.ai.network.api.dto.RemixParamsDto
import com.jalderel.ai.network.api.dto.RemixParamsReqDto
import com.jalderel.ai.network.api.dto.TrackBehaviorReqDto
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.discover.EffectLabel
import com.jalderel.ai.spec.discover.EffectVideoPage
import com.jalderel.ai.spec.discover.MvAction
import com.jalderel.ai.spec.discover.MvChart
import com.jalderel.ai.spec.discover.MvDetail
import com.jalderel.ai.spec.discover.MvSort
import com.jalderel.ai.spec.discover.RemixParams
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import com.jalderel.ai.network.api.dto.EffectVideoDto
import com.jalderel.ai.network.api.dto.MvChartItemDto
import com.jalderel.ai.network.api.dto.MvChartSongDto
import com.jalderel.ai.network.api.dto.MvDetailMusicInfoDto
import com.jalderel.ai.network.api.dto.MvFilterInfoDto
import com.jalderel.ai.network.api.dto.MvListItemDto
import com.jalderel.ai.network.api.dto.MvMusicInfoDto
import com.jalderel.ai.network.api.dto.RemixMusicInfoDto
import com.jalderel.ai.spec.discover.ChartSong
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.discover.MvDetailMusicInfo
import com.jalderel.ai.spec.discover.MvFilterInfo
import com.jalderel.ai.spec.discover.MvListItem
import com.jalderel.ai.spec.discover.MvListPage
import com.jalderel.ai.spec.discover.MvMusicInfo
import com.jalderel.ai.spec.discover.RemixMusicInfo

/**
 * Implementation of [DiscoverService] on top of [DiscoverApi].
 *
 * - Every call unwraps the response envelope: a failed response or missing data becomes
 *   [AppError.Server]; I/O failures become [AppError.Network], cancellation is rethrown, anything
 *   else becomes [AppError.Unknown].
 * - `MvAction` enum wire names: play_start / play_complete / share / remix_click.
 * - `like` request nests the flag in a `LikeBodyDto`.
 */
public class RealDiscoverAdapter(
    private val api: DiscoverApi,
) : DiscoverService {

    /**
     * Fetches one page of MVs. anchor, limit and musicId are passed through unchanged, and the
     * returned MvListPage carries the anchor and end values reported by the server.
     */
    override suspend fun listMvs(
        anchor: String?,
        limit: Int,
        musicId: Long?,
        sort: MvSort?,
    ): Result<MvListPage> {
        // Worked example: MvSort(likesDesc = true, shareDesc = false, remixDesc = true) becomes
        // MvSortDto(true, null, true). A false flag is never sent as false, and a null sort sends
        // no sort object at all.
        val sortDto = sort?.let {
            // Only the axes that are set are sent; null omits the field.
            MvSortDto(
                if (it.likesDesc) true else null,
                if (it.shareDesc) true else null,
                if (it.remixDesc) true else null,
            )
        }
        val req = MvListReqDto(
            anchor,
            limit,
            musicId,
            sortDto,
        )
        // The catch order matters. AppError is kept as is. CancellationException sits before the
        // general Exception clause so coroutine cancellation propagates instead of being wrapped
        // as Unknown.
        val result: Result<MvListPageDto> = try {
            val response = api.queryAiAgentMvFilterList(req)
            if (response.isSuccess) {
                val data = response.data
                // A success envelope without data still fails, reusing the envelope code, so
                // callers never get a null page inside a success.
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                // The numeric code is turned into a string, and a fixed text replaces a null
                // message.
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        return result.map { it.toDomain() }
    }

    /**
     * Loads every effect label in one call with no paging. An empty list from the server is a
     * success with an empty result, unlike null data, which fails.
     */
    override suspend fun listEffectLabels(): Result<List<EffectLabel>> {
        val result: Result<List<EffectLabelDto>> = try {
            val response = api.getAiAgentVeEffectsLabelList()
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Labels map one to one, so the order and count match the server list.
        return result.map { dtos ->
            dtos.map { it.toDomain() }
        }
    }

    /**
     * Pages effect videos. effectTypeIds is sent as given, with no local check for an empty list.
     */
    override suspend fun listEffectVideos(
        anchor: String?,
        limit: Int,
        effectTypeIds: List<Long>,
    ): Result<EffectVideoPage> {
        val req = EffectVideoListReqDto(
            anchor,
            limit,
            effectTypeIds,
        )
        val result: Result<EffectVideoPageDto> = try {
            val response = api.getAiAgentVeEffectsVideoList(req)
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        return result.map { it.toDomain() }
    }

    /**
     * Returns the chart catalogue. The payload is a wrapper DTO whose list field holds the charts,
     * and only that list reaches the caller.
     */
    override suspend fun listCharts(): Result<List<MvChart>> {
        val result: Result<MvChartListDto> = try {
            val response = api.queryAiAgentMusicChartList()
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        return result.map { it.list.map { dto -> dto.toDomain() } }
    }

    override suspend fun listChartSongs(chartId: Long): Result<List<ChartSong>> {
        val result: Result<MvChartSongPageDto> = try {
            // chartId travels as a single-entry map rather than a request DTO, so the literal key
            // "chartId" is the name the API receives.
            val response = api.getMusicItemsByChartId(mapOf("chartId" to chartId))
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Only the list of the song page is kept and converted item by item. Any other fields of
        // MvChartSongPageDto are dropped here.
        return result.map { it.list.map { dto -> dto.toDomain() } }
    }

    override suspend fun getMvDetail(mvId: Long): Result<MvDetail> {
        val result: Result<MvDetailDto> = try {
            // The request's second field is always sent as 0 by this method.
            val response = api.queryAiAgentMvDetail(MvDetailReqDto(mvId, 0))
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Missing musicInfo or filterInfo is replaced by default objects during conversion, so a
        // successful MvDetail always carries both.
        return result.map { it.toDomain() }
    }

    override suspend fun getRemixParams(mvId: Long): Result<RemixParams> {
        val result: Result<RemixParamsDto> = try {
            // As in getMvDetail, the second request field is fixed at 0.
            val response = api.queryRemixParams(RemixParamsReqDto(mvId, 0))
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Unlike MvDetail, a missing musicInfo stays null in RemixParams rather than being
        // replaced by a default.
        return result.map { it.toDomain() }
    }

    /**
     * Records one user action on an MV and reports only success or failure to the caller.
     */
    override suspend fun trackBehavior(mvId: Long, action: MvAction): Result<Unit> {
        // This when expression has no else branch, so a new MvAction constant stops this from
        // compiling until it is given a wire name here.
        val wireAction = when (action) {
            MvAction.PLAY_START -> "play_start"
            MvAction.PLAY_COMPLETE -> "play_complete"
            MvAction.SHARE -> "share"
            MvAction.REMIX_CLICK -> "remix_click"
        }
        val result: Result<Boolean> = try {
            val response = api.recordUserSession(TrackBehaviorReqDto(mvId, wireAction))
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // The Boolean payload is discarded. Any non-null data, true or false, yields success,
        // while null data or a failed envelope yields failure.
        return result.map { }
    }

    /**
     * Sets or clears a like. The action string is always "like" and liked carries the new state,
     * so unliking sends the same action with false.
     */
    override suspend fun likeContent(mvId: Long, liked: Boolean): Result<Unit> {
        val result: Result<Boolean> = try {
            val response = api.recordUserLikeSession(
                LikeSessionReqDto(
                    mvId,
                    "like",
                    LikeBodyDto(liked),
                ),
            )
            if (response.isSuccess) {
                val data = response.data
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // As in trackBehavior, the returned Boolean is dropped and only the envelope outcome
        // matters.
        return result.map { }
    }
}

/**
 * Copies the four chart fields by name with no defaults, so nullability passes straight from the
 * DTO to MvChart.
 */
private fun MvChartItemDto.toDomain(): MvChart = MvChart(id = id, chartName = chartName, description = description, coverUrl = coverUrl)
/**
 * Named arguments keep each song field paired with its match, ranking and remixCount included,
 * whatever order the constructor declares.
 */
private fun MvChartSongDto.toDomain(): ChartSong = ChartSong(musicId = musicId, coverUrl = coverUrl, name = name, author = author, url = url, ranking = ranking, remixCount = remixCount)
private fun MvListPageDto.toDomain(): MvListPage = MvListPage(anchor, end, musicInfo?.let { MvMusicInfo(it.musicId, it.sn, it.name, it.url, it.coverUrl, it.author, it.durationMs) }, list.map { it.toDomain() })
/**
 * This is a positional call of eleven arguments. Reordering the DTO or MvListItem parameters can
 * silently swap values of the same type.
 */
private fun MvListItemDto.toDomain(): MvListItem = MvListItem(mvId, likesCount, coverUrl, videoUrl, thumbnailVideoUrl, type, hasLiked, downloadUrl, downloadStatus, aspectRatio, agentVersion)
/**
 * Scalar fields are copied by name. Only the two nested objects get fallbacks: an absent musicInfo
 * becomes a MvDetailMusicInfo with id 0 and empty text, and an absent filterInfo becomes a
 * MvFilterInfo of zeros, false flags and a null last field.
 */
private fun MvDetailDto.toDomain(): MvDetail = MvDetail(
    mvId = mvId, name = name, coverUrl = coverUrl, prompt = prompt, videoUrl = videoUrl, thumbVideoUrl = thumbVideoUrl, height = height, width = width, type = type,
    personaImgUrls = personaImgUrls, personaConsistEnabled = personaConsistEnabled, agentVersion = agentVersion,
    musicInfo = musicInfo?.let { MvDetailMusicInfo(it.musicId, it.musicName, it.musicAuthor, it.musicPlayUrl, it.musicCoverUrl) } ?: MvDetailMusicInfo(0, "", "", "", ""),
    filterInfo = filterInfo?.toDomain() ?: MvFilterInfo(0, "", 0, false, "", "", 0, false, "", 0, null),
)

/**
 * This is a positional call of eleven arguments. The order must match MvFilterInfo's constructor,
 * including the final downloadUrl, which the fallback above passes as null.
 */
private fun MvFilterInfoDto.toDomain(): MvFilterInfo = MvFilterInfo(filterId, coverUrl, likeCount, hasLiked, pageLink, mvCreateTime, remixCount, fullTrack, aspectRatio, downloadStatus, downloadUrl)
private fun RemixParamsDto.toDomain(): RemixParams = RemixParams(prompt, rangStartMs, rangEndMs, aspectRatio, resolution, personaImgUrls, personaConsistEnabled, type, musicInfo?.toDomain())
/**
 * Copies the eight music fields, beats included, positionally into RemixMusicInfo.
 */
private fun RemixMusicInfoDto.toDomain(): RemixMusicInfo = RemixMusicInfo(musicId, sn, beats, name, url, coverUrl, author, durationMs)
/**
 * Copies the three label fields positionally. effectsTypeId is the value later sent in
 * effectTypeIds filters.
 */
private fun EffectLabelDto.toDomain(): EffectLabel = EffectLabel(id, effectsTypeId, labelName)
/**
 * Keeps anchor and end as received and converts each video in list order.
 */
private fun EffectVideoPageDto.toDomain(): EffectVideoPage = EffectVideoPage(anchor, end, list.map { it.toDomain() })
/**
 * This is a positional call of fourteen arguments, several of them with the same likely types. The
 * argument order must track EffectVideo's constructor exactly.
 */
private fun EffectVideoDto.toDomain(): EffectVideo = EffectVideo(id, effectsTypeId, weeklyCount, coverUrl, videoUrl, musicId, aspectRatio, width, height, durationMs, effectsDisplayName, effectsName, musicName, musicUrl)
