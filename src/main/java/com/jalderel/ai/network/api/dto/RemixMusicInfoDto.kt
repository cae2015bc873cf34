/*
 * Holds one remix music track's details as a kotlinx serializable record; every property has a
 * default, so missing JSON keys still decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemixMusicInfoDto(
    val musicId: Long = 0,
    val sn: String = "",
    val beats: String? = null,
    val name: String = "",
    val url: String = "",
    val coverUrl: String = "",
    val author: String = "",
    val durationMs: Long = 0
)
