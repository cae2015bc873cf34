package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

// 渲染任务详情的 DTO
@Serializable
data class RenderTaskDetailDto(
    val recordId: Int = 0,
    val lrcConfigId: Int? = null,
    val lrcConfigJson: String? = null,
    val lrcConfigVersion: Int? = null,
    val styleConfigId: Int? = null,
    val styleConfigJson: String? = null,
    val styleConfigVersion: Int? = null,
    val musicUrl: String? = null,
    val videoUrl: String? = null,
    val outputVideoUrl: String? = null,
    val taskStatus: Int = 0,
    val state: String? = null,
    val errCode: String? = null,
    val errMsg: String? = null,
    val aspectRatio: String? = null
)
