/*
 * Serializable payload with a required threadId string and an optional name defaulting to null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GetStateReqDto(
  val threadId: String,
  val name: String? = null,
)
