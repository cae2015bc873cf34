package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/** MV 榜单响应 */
@Serializable
data class MvChartListDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val list: List<MvChartItemDto> = emptyList(),
)
