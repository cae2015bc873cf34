/*
 * Deserialized trending page; missing fields mean no anchor, final page and an empty song list.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrendingPageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val list: List<TrendingSongDto> = emptyList(),
)
