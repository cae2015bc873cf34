package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 保存合并配置的请求体。
 */
@Serializable
data class MergeConfigSaveReqDto(
    val businessType: Int = 12,
    val referenceId: String,
    val styleConfigJson: String,
)
