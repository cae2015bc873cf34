/*
 * Maps music DTOs and user asset items to domain music types, filling gaps with defaults and
 * fallbacks, and checks music ids read from raw JSON.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.dto.FastMusicInfoDto
import com.jalderel.ai.network.api.dto.FastMusicPlatformConfigDto
import com.jalderel.ai.network.api.dto.UserAssetItemDto
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.music.FastMusicInfo
import com.jalderel.ai.spec.fast.music.FastMusicPlatformConfig
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * A missing musicId or status becomes 0; the other fields pass through unchanged.
 */
internal fun FastMusicInfoDto.toDomain(): FastMusicInfo = FastMusicInfo(
    musicId = musicId ?: 0L,
    status = status ?: 0,
    title = name,
    artist = author,
    coverUrl = coverUrl,
    audioUrl = url,
    durationSeconds = duration,
    currentOrder = curOrder,
    allOrder = allOrder,
)

/**
 * The icon JSON element is kept as its serialized text.
 */
internal fun FastMusicPlatformConfigDto.toDomain(): FastMusicPlatformConfig = FastMusicPlatformConfig(
    platform = platform,
    desc = desc,
    available = available,
    icon = icon?.let { FastRawJson(it.toString()) },
)

/**
 * Accepts a numeric or text primitive holding a positive long: "42" yields 42, while 0, -5 or
 * "abc" throw with the endpoint name in the message.
 */
internal fun JsonPrimitive.requireMusicId(endpoint: String): Long {
    (longOrNull ?: content.toLongOrNull())
        ?.takeIf { it > 0L }
        ?.let { return it }
    throw IllegalArgumentException("$endpoint returned invalid musicId")
}

internal fun UserAssetItemDto.toFastTrack(): FastMusicTrack {
    // This id serves as both identity and assetSn. A null or empty referenceId falls back to
    // the asset id.
    val rawReferenceId = referenceId?.takeIf { it.isNotEmpty() } ?: id.toString()
    // A null or zero sourceId falls back to the asset id.
    val sourceMusicId = sourceId.takeIf { it != null && it != 0L } ?: id
    // Uses the trimmed name, then the trimmed sourceItemKey, then a fixed label.
    val title = name?.trim()?.takeIf { it.isNotEmpty() }
        ?: sourceItemKey?.trim()?.takeIf { it.isNotEmpty() }
        ?: "My audio"
    val imageUrl = coverUrl?.takeIf { it.isNotEmpty() } ?: assetUrl
    // Duration arrives in milliseconds: 2500.0 becomes 2.5 seconds, negative values clamp to 0,
    // and NaN or infinite values become null.
    return FastMusicTrack(
        identity = rawReferenceId,
        musicId = sourceMusicId,
        title = title,
        artist = "My Assets",
        coverUrl = imageUrl,
        audioUrl = assetUrl,
        durationSeconds = durationMs
            ?.takeIf(Double::isFinite)
            ?.let { (it / 1000.0).coerceAtLeast(0.0) },
        sourceType = sourceType,
        sourceId = sourceId?.toString(),
        assetSn = rawReferenceId,
        platform = "user-assets",
    )
}
