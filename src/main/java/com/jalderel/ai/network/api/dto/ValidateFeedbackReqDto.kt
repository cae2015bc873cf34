/*
 * Serializable payload of feedback text with an optional context summary and history; the
 * snake_case property names are used as-is for the JSON keys.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * With EncodeDefault NEVER, an unset optional field is left out of the JSON instead of being
 * written as null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ValidateFeedbackReqDto(
    val feedback_text: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val context_summary: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val feedback_history: List<FeedbackHistoryEntryDto>? = null,
)
