package com.jalderel.ai.adapter.discover.real

import com.jalderel.ai.network.api.dto.EffectLabelDto
import com.jalderel.ai.network.api.dto.EffectVideoDto
import com.jalderel.ai.network.api.dto.EffectVideoPageDto
import com.jalderel.ai.network.api.dto.MvChartItemDto
import com.jalderel.ai.network.api.dto.MvChartSongDto
import com.jalderel.ai.network.api.dto.MvDetailDto
import com.jalderel.ai.network.api.dto.MvDetailMusicInfoDto
import com.jalderel.ai.network.api.dto.MvFilterInfoDto
import com.jalderel.ai.network.api.dto.MvListItemDto
import com.jalderel.ai.network.api.dto.MvListPageDto
import com.jalderel.ai.network.api.dto.MvMusicInfoDto
import com.jalderel.ai.network.api.dto.RemixMusicInfoDto
import com.jalderel.ai.network.api.dto.RemixParamsDto
import com.jalderel.ai.spec.discover.ChartSong
import com.jalderel.ai.spec.discover.EffectLabel
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.discover.EffectVideoPage
import com.jalderel.ai.spec.discover.MvChart
import com.jalderel.ai.spec.discover.MvDetail
import com.jalderel.ai.spec.discover.MvDetailMusicInfo
import com.jalderel.ai.spec.discover.MvFilterInfo
import com.jalderel.ai.spec.discover.MvListItem
import com.jalderel.ai.spec.discover.MvListPage
import com.jalderel.ai.spec.discover.MvMusicInfo
import com.jalderel.ai.spec.discover.RemixMusicInfo
import com.jalderel.ai.spec.discover.RemixParams

/**
 * Named arguments, so reordering fields in MvChart or its DTO cannot silently swap same-typed
 * values such as coverUrl and description.
 */
private fun MvChartItemDto.toDomain(): MvChart = MvChart(id = id, chartName = chartName, description = description, coverUrl = coverUrl)
private fun MvChartSongDto.toDomain(): ChartSong = ChartSong(musicId = musicId, coverUrl = coverUrl, name = name, author = author, url = url, ranking = ranking, remixCount = remixCount)
/**
 * A null musicInfo stays null here, unlike in MvDetail. Items are mapped one by one and keep the
 * server's order. anchor and end pass through unchanged for paging.
 */
private fun MvListPageDto.toDomain(): MvListPage = MvListPage(anchor, end, musicInfo?.let { MvMusicInfo(it.musicId, it.sn, it.name, it.url, it.coverUrl, it.author, it.durationMs) }, list.map { it.toDomain() })
/**
 * Arguments are positional, so their order must follow the MvListItem constructor. Swapping two
 * fields of the same type, such as coverUrl and videoUrl, would still compile.
 */
private fun MvListItemDto.toDomain(): MvListItem = MvListItem(mvId, likesCount, coverUrl, videoUrl, thumbnailVideoUrl, type, hasLiked, downloadUrl, downloadStatus, aspectRatio, agentVersion)
/**
 * MvDetail never receives a null music or filter block. A missing block becomes a placeholder with
 * id 0, empty strings and false flags. In the filter placeholder only the last argument stays
 * null.
 */
private fun MvDetailDto.toDomain(): MvDetail = MvDetail(
    mvId = mvId, name = name, coverUrl = coverUrl, prompt = prompt, videoUrl = videoUrl, thumbVideoUrl = thumbVideoUrl, height = height, width = width, type = type,
    personaImgUrls = personaImgUrls, personaConsistEnabled = personaConsistEnabled, agentVersion = agentVersion,
    musicInfo = musicInfo?.let { MvDetailMusicInfo(it.musicId, it.musicName, it.musicAuthor, it.musicPlayUrl, it.musicCoverUrl) } ?: MvDetailMusicInfo(0, "", "", "", ""),
    filterInfo = filterInfo?.toDomain() ?: MvFilterInfo(0, "", 0, false, "", "", 0, false, "", 0, null),
)

private fun MvFilterInfoDto.toDomain(): MvFilterInfo = MvFilterInfo(filterId, coverUrl, likeCount, hasLiked, pageLink, mvCreateTime, remixCount, fullTrack, aspectRatio, downloadStatus, downloadUrl)
/**
 * A null musicInfo passes through as null rather than as a placeholder, so remix callers must
 * handle its absence.
 */
private fun RemixParamsDto.toDomain(): RemixParams = RemixParams(prompt, rangStartMs, rangEndMs, aspectRatio, resolution, personaImgUrls, personaConsistEnabled, type, musicInfo?.toDomain())
private fun RemixMusicInfoDto.toDomain(): RemixMusicInfo = RemixMusicInfo(musicId, sn, beats, name, url, coverUrl, author, durationMs)
private fun EffectLabelDto.toDomain(): EffectLabel = EffectLabel(id, effectsTypeId, labelName)
private fun EffectVideoPageDto.toDomain(): EffectVideoPage = EffectVideoPage(anchor, end, list.map { it.toDomain() })
/**
 * This is a long positional list with several adjacent String and number fields. Its order must
 * match the EffectVideo constructor exactly.
 */
private fun EffectVideoDto.toDomain(): EffectVideo = EffectVideo(id, effectsTypeId, weeklyCount, coverUrl, videoUrl, musicId, aspectRatio, width, height, durationMs, effectsDisplayName, effectsName, musicName, musicUrl)
