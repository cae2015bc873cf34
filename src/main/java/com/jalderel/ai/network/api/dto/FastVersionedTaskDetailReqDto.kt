/*
 * Defines a kotlinx.serialization data class holding two required strings, flowUuid and flowIndex.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class FastVersionedTaskDetailReqDto(
    val flowUuid: String,
    val flowIndex: String
)
