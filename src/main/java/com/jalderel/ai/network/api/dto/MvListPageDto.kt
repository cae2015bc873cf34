/*
 * One decoded page of items; absent fields take defaults, so an empty payload reads as a final
 * page with no items.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MvListPageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val musicInfo: MvMusicInfoDto? = null,
    val list: List<MvListItemDto> = emptyList(),
)
