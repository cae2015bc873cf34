package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 特效视频分页结果：`anchor` 为分页锚点，`end` 表示是否已到末页，`list` 为本页元素。
 */
@Serializable
data class EffectVideoPageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val list: List<EffectVideoDto> = emptyList(),
)
