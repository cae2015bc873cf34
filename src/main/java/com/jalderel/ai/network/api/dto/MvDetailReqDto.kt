/*
 * Serializable request payload holding an mvId and a type that defaults to 0.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MvDetailReqDto(
    val mvId: Long,
    val type: Int = 0,
)
