/*
 * Serializable request body pairing an mvId with a like payload, with action defaulting to "like".
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LikeSessionReqDto(
    val mvId: Long,
    val action: String = "like",
    val likeSession: LikeBodyDto,
)
