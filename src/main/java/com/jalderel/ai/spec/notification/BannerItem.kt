package com.jalderel.ai.spec.notification

/**
 * A banner item with an optional call-to-action ([ctaText]/[ctaUrl]),
 * shown between [startTime] and [endTime].
 */
data class BannerItem(
    val id: String,
    val text: String,
    val ctaText: String?,
    val ctaUrl: String?,
    val startTime: Long,
    val endTime: Long,
    val type: Int
)
