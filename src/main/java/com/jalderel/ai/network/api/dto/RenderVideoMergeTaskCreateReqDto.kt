/*
 * Serializable request body carrying a referenceId and styleConfigJson string, with businessType
 * defaulting to 12.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RenderVideoMergeTaskCreateReqDto(
    val businessType: Int = 12,
    val referenceId: String,
    val styleConfigJson: String,
)
