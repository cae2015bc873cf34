/*
 * Holds the music details for an MV; absent keys decode to a zero ID and empty strings.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MvDetailMusicInfoDto(
    val musicId: Long = 0L,
    val musicName: String = "",
    val musicAuthor: String = "",
    val musicPlayUrl: String = "",
    val musicCoverUrl: String = "",
)
