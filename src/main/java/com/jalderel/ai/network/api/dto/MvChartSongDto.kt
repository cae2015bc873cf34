/*
 * Holds one ranked song entry, decoded with kotlinx serialization.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Each field has a default, so a missing JSON key decodes to zero or empty.
 */
@Serializable
data class MvChartSongDto(
    val musicId: Long = 0,
    val coverUrl: String = "",
    val name: String = "",
    val author: String = "",
    val url: String = "",
    val ranking: Int = 0,
    val remixCount: Int = 0,
)
