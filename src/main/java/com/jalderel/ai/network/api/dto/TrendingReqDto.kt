/*
 * Serializable trending request that by default starts at anchor "0" and asks for twenty items.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrendingReqDto(
    val anchor: String? = "0",
    val limit: Int = 20,
    val platform: String? = null,
)
