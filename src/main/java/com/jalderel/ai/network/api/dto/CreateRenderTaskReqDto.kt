/*
 * Serializable request body for a render task; businessType defaults to 12 when not supplied.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateRenderTaskReqDto(
    val businessType: Int = 12,
    val serialNo: String
)
