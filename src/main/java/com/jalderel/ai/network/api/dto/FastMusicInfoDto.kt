package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 快速音乐信息 DTO
 */
@Serializable
data class FastMusicInfoDto(
    val status: Int? = null,
    val musicId: Long? = null,
    val sn: String? = null,
    val name: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val url: String? = null,
    val platform: String? = null,
    val duration: Double? = null,
    val curOrder: Int? = null,
    val allOrder: Int? = null
)
