/*
 * Serializable request body keyed by referenceId, with businessType defaulting to 12.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RenderVideoMergeTaskDetailReqDto(
    val businessType: Int = 12,
    val referenceId: String,
)
