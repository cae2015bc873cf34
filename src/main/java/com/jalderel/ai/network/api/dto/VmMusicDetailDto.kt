/*
 * Serializable record of a track's detail: url and duration, plus optional mv url, size, cover and
 * duration.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Defaults on every property let decoding accept missing keys.
 */
@Serializable
data class VmMusicDetailDto(
    val id: Long = 0L,
    val url: String? = null,
    val durationMs: Long? = null,
    val mvUrl: String? = null,
    val videoMvStatus: Int = 0,
    val mvWidth: Int? = null,
    val mvHeight: Int? = null,
    val mvCoverUrl: String? = null,
    val mvDurationMs: Long? = null,
)
