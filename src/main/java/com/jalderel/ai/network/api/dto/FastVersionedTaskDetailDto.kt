package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 极速版任务完整详情
 */
@Serializable
data class FastVersionedTaskDetailDto(
    val id: Long,
    val flowUuid: String,
    val flowIndex: String? = null,
    val musicSliceUrl: String? = null,
    val generateResult: String? = null,
    val generateResultWithLyrics: String? = null,
    val coverUrl: String? = null,
    val status: Int,
    val errorMessage: String? = null,
    val aspectRatio: String? = null,
    val type: Int? = null,
    val slices: List<FastVersionedVideoSliceDto>? = null
)
