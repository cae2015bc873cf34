/*
 * Serializable data transfer object holding one filter's cover, like, remix, aspect ratio and
 * download details.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing a key still decodes, getting zero, empty
 * text, false or null.
 */
@Serializable
data class MvFilterInfoDto(
    val filterId: Long = 0,
    val coverUrl: String = "",
    val likeCount: Int = 0,
    val hasLiked: Boolean = false,
    val pageLink: String = "",
    val mvCreateTime: String = "",
    val remixCount: Int = 0,
    val fullTrack: Boolean = false,
    val aspectRatio: String = "",
    val downloadStatus: Int = 0,
    val downloadUrl: String? = null,
)
