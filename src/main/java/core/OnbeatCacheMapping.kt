/*
 * Converts between the stored OnbeatCacheDto and the in-memory OnbeatCacheData in both directions.
 * The DTO's anchor, end and video list are wrapped into an EffectVideoPage on the way in, and are
 * read back from firstPage on the way out.
 */
package core

import app.cache.onbeat.OnbeatCacheData
import com.jalderel.ai.feature.create.onbeat.cache.EffectVideoDto
import com.jalderel.ai.feature.create.onbeat.cache.OnbeatCacheDto
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.discover.EffectVideoPage

/** Maps the Onbeat cache between its stored JSON form and the screen's data. */
internal fun OnbeatCacheDto.toCache(): OnbeatCacheData =
    OnbeatCacheData(labels, EffectVideoPage(anchor, end, list.map { it.toVideo() }))

/**
 * Only labels and the first page are written back, with the page's anchor and end flattened into
 * the DTO.
 */
internal fun OnbeatCacheData.toDto(): OnbeatCacheDto =
    OnbeatCacheDto(labels, firstPage.anchor, firstPage.end, firstPage.list.map { it.toDto() })

/**
 * The arguments are positional, so EffectVideo and EffectVideoDto must list their fields in the
 * same order; reordering two fields of the same type would silently swap their values.
 */
private fun EffectVideoDto.toVideo() = EffectVideo(
    id, effectsTypeId, weeklyCount, coverUrl, videoUrl, musicId, aspectRatio, width, height,
    durationMs, effectsDisplayName, effectsName, musicName, musicUrl,
)

private fun EffectVideo.toDto() = EffectVideoDto(
    id, effectsTypeId, weeklyCount, coverUrl, videoUrl, musicId, aspectRatio, width, height,
    durationMs, effectsDisplayName, effectsName, musicName, musicUrl,
)
