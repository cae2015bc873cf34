package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 排序字段。
 */
@Serializable
data class MvSortDto(
    val likesOrderDesc: Boolean? = null,
    val shareOrderDesc: Boolean? = null,
    val remixOrderDesc: Boolean? = null,
)
