/*
 * Serializable request body where businessType defaults to 12, and recordId and pubInfo default to
 * null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CheckTaskStatusReqDto(
    val businessType: Int = 12,
    val serialNo: String,
    val recordId: Int? = null,
    val pubInfo: Boolean? = null
)
