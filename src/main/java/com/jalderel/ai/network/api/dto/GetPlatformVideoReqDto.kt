/*
 * Serializable payload holding one Long id, encoded as a single-field object.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GetPlatformVideoReqDto(
  val id: Long,
)
