/*
 * Serializable video slice record in which only id and videoUrl must be present.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Cover, aspect ratio and the seconds fields default to null, so payloads without them still
 * decode.
 */
@Serializable
data class FastLegacySliceVideoDto(
    val id: Long,
    val videoUrl: String,
    val coverUrl: String? = null,
    val aspectRatio: String? = null,
    val startSeconds: Double? = null,
    val endSeconds: Double? = null,
    val durationSeconds: Double? = null,
)
