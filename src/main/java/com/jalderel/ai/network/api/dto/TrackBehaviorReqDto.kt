/*
 * Serializable pairing of mvId and action; neither has a default, so decoding needs both.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackBehaviorReqDto(
    val mvId: Long,
    val action: String,
)
