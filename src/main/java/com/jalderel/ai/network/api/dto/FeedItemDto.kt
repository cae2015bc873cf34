package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * One entry of the notification feed (`listAiFeeds`). Absent fields decode to defaults: empty
 * text, zero publish time.
 */
@Serializable
data class FeedItemDto(
    val id: Long? = null,
    val title: String = "",
    val summary: String = "",
    val thumbnailUrl: String? = null,
    val imageUrl: String? = null,
    val content: String = "",
    val ctaText: String? = null,
    val ctaUrl: String? = null,
    val publishTime: Long = 0,
)
