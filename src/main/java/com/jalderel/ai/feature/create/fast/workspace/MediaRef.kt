package com.jalderel.ai.feature.create.fast.workspace

/**
 * Every field may be null; the duration is in fractional seconds.
 */
data class MediaRef(
    val url: String?,
    val thumbnailUrl: String?,
    val durationSeconds: Double?
)
