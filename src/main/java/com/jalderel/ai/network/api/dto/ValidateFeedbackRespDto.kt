/*
 * Serializable result of a validity flag and its reason; neither field has a default, so both must
 * be present when decoding.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ValidateFeedbackRespDto(
    val is_valid: Boolean,
    val reason: String,
)
