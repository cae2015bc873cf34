package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 该视频绑定的音乐信息。
 */
@Serializable
data class MvMusicInfoDto(
    val musicId: Long = 0,
    val sn: String = "",
    val name: String = "",
    val url: String = "",
    val coverUrl: String = "",
    val author: String = "",
    val durationMs: Long = 0,
)
