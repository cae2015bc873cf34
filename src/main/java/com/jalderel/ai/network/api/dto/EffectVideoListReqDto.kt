/*
 * Serializable request with an optional anchor, a limit defaulting to 20, a list of effects type
 * ids, and optional count and sort fields.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class EffectVideoListReqDto(
    val anchor: String? = null,
    val limit: Int = 20,
    val effectsTypeIdList: List<Long> = emptyList(),
    val maxTypeCount: Int? = null,
    val sortScene: String? = null,
)
