package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 已使用音乐 Dto。
 */
@Serializable
data class UsedTrackDto(
    val userMusicRelId: Long = 0L,
    val musicId: Long = 0L,
    val sn: String? = null,
    val platform: String? = null,
    val status: Int = 0,
    val name: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val url: String? = null,
)
