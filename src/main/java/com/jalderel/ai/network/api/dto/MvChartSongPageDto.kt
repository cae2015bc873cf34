/*
 * Decodes one page of chart songs; absent fields yield an empty, final page with no anchor.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MvChartSongPageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val list: List<MvChartSongDto> = emptyList(),
)
