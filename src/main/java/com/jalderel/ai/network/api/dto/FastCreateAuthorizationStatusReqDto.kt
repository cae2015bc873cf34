/*
 * Serializable request holding one modelId, which has no default, so decoding requires it.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastCreateAuthorizationStatusReqDto(
    val modelId: Int
)
