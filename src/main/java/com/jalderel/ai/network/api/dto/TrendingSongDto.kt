/*
 * Holds one trending song entry decoded with kotlinx.serialization, where each field has a
 * default, so absent keys still decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Cover URL, counts and sort order fall back to empty or zero, while the other fields stay null.
 */
@Serializable
data class TrendingSongDto(
    val musicId: Long? = null,
    val sn: String? = null,
    val platform: String? = null,
    val name: String? = null,
    val author: String? = null,
    val coverUrl: String = "",
    val url: String? = null,
    val playCount: Long = 0,
    val likesCount: Long = 0,
    val playlistSort: Int = 0,
)
