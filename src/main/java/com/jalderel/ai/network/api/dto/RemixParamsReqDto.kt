/*
 * Serializable request body holding an mvId, with type defaulting to 0.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemixParamsReqDto(
    val mvId: Long,
    val type: Int = 0
)
