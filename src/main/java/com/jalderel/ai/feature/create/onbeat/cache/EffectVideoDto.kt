/*
 * Carries one effect video's metadata as a kotlinx.serialization record.
 */
package com.jalderel.ai.feature.create.onbeat.cache

import kotlinx.serialization.Serializable

/**
 * The three music fields default to null, so decoding tolerates their absence, while every other
 * property must be present.
 */
@Serializable
internal data class EffectVideoDto(
    val id: Long,
    val effectsTypeId: Long,
    val weeklyCount: Int,
    val coverUrl: String,
    val videoUrl: String,
    val musicId: Long? = null,
    val aspectRatio: String,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val effectsDisplayName: String,
    val effectsName: String,
    val musicName: String? = null,
    val musicUrl: String? = null
)
