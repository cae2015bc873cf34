/*
 * Request body carrying a result limit and a platform name.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastTrendingMusicReqDto(
    val limit: Int,
    val platform: String,
)
