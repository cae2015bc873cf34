/*
 * Holds one effect video's IDs, weekly count, cover and video URLs, size, duration and names; only
 * the three music fields may be null.
 */
package com.jalderel.ai.spec.discover

data class EffectVideo(
    val id: Long,
    val effectsTypeId: Long,
    val weeklyCount: Int,
    val coverUrl: String,
    val videoUrl: String,
    val musicId: Long?,
    val aspectRatio: String,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val effectsDisplayName: String,
    val effectsName: String,
    val musicName: String?,
    val musicUrl: String?,
)
