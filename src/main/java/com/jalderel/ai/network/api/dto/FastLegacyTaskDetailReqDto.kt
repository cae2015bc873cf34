/*
 * Serializable request that names a record by serialNo; businessType defaults to 12 unless the
 * caller passes another value.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastLegacyTaskDetailReqDto(
    val businessType: Int = 12,
    val serialNo: String,
)
