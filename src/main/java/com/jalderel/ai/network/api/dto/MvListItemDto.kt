/*
 * Describes one list item for kotlinx.serialization decoding; since every property has a default,
 * fields missing from the payload take those defaults instead of failing.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Only thumbnailVideoUrl and downloadUrl may be null; the other fields fall back to zero, false or
 * an empty string.
 */
@Serializable
data class MvListItemDto(
    val mvId: Long = 0,
    val likesCount: Int = 0,
    val coverUrl: String = "",
    val videoUrl: String = "",
    val thumbnailVideoUrl: String? = null,
    val type: Int = 0,
    val hasLiked: Boolean = false,
    val downloadUrl: String? = null,
    val downloadStatus: Int = 0,
    val aspectRatio: String = "",
    val agentVersion: String = "",
)
