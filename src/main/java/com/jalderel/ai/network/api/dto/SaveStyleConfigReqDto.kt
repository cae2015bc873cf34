package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 保存样式配置（含歌词配置）请求
 */
@Serializable
data class SaveStyleConfigReqDto(
    val businessType: Int = 12,
    val serialNo: String,
    val styleConfigJson: String,
    val autoRender: Int = 1,
    val recordId: Int? = null,
    val lrcConfigJson: String? = null
)
