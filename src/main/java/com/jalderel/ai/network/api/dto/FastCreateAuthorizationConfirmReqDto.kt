/*
 * Serializable pair of a numeric modelId and a source string, both required.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastCreateAuthorizationConfirmReqDto(
    val modelId: Int,
    val source: String,
)
