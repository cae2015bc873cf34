package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is required because EncodeDefault is experimental; snake_case property names are the
 * JSON keys.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FeedbackHistoryEntryDto(
  val feedback_text: String,
  // Left out of the encoded output while null.
  @EncodeDefault(EncodeDefault.Mode.NEVER)
  val context_summary: String? = null,
)
