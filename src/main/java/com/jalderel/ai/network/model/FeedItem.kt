/*
 * Describes one serializable video entry in a feed.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

/**
 * Payloads may omit likeCount, isLiked and createType, since each has a default.
 */
@Serializable
data class FeedItem(
    val id: String,
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String,
    val authorName: String,
    val likeCount: Int = 0,
    val isLiked: Boolean = false,
    val createType: String = ""
)
