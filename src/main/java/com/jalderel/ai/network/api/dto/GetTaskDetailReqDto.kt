package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * DTO for get task detail request
 */
@Serializable
data class GetTaskDetailReqDto(
    val businessType: Int = 12,
    val serialNo: String? = null,
    val recordId: Int? = null
)
