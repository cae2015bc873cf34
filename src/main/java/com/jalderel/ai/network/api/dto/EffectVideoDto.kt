/*
 * Holds one effect video record decoded by kotlinx.serialization, where any absent key falls back
 * to its default.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Missing numbers become zero and missing strings empty, but the music fields become null.
 */
@Serializable
data class EffectVideoDto(
    val id: Long = 0L,
    val effectsTypeId: Long = 0L,
    val weeklyCount: Int = 0,
    val coverUrl: String = "",
    val videoUrl: String = "",
    val musicId: Long? = null,
    val aspectRatio: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val durationMs: Long = 0L,
    val effectsDisplayName: String = "",
    val effectsName: String = "",
    val musicName: String? = null,
    val musicUrl: String? = null
)
