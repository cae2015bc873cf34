/*
 * Serializable holder for a task's optional image, audio and video URLs.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Keys absent from the input decode to null, or to an empty list for imageUrls.
 */
@Serializable
data class BriviRenTaskAssetsDto(
    val imageUrl: String? = null,
    val imageUrls: List<String> = emptyList(),
    val secondaryImageUrl: String? = null,
    val audioUrl: String? = null,
    val finalVideoUrl: String? = null,
)
