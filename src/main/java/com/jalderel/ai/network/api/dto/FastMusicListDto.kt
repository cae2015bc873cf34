package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * No default on list, so decoding fails when that field is absent.
 */
@Serializable
data class FastMusicListDto(
    val list: List<FastMusicItemDto>
)

/** A list entry carries the same fields as the music info answer. */
typealias FastMusicItemDto = FastMusicInfoDto
