/*
 * Carries an MV's detail as a kotlinx.serialization data class; every property has a default, so
 * absent JSON keys decode without error.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Only thumbVideoUrl, musicInfo and filterInfo can be null; other missing values become 0, "",
 * false or an empty list.
 */
@Serializable
data class MvDetailDto(
    val mvId: Long = 0,
    val name: String = "",
    val coverUrl: String = "",
    val prompt: String = "",
    val videoUrl: String = "",
    val thumbVideoUrl: String? = null,
    val height: Int = 0,
    val width: Int = 0,
    val type: Int = 0,
    val personaImgUrls: List<String> = emptyList(),
    val personaConsistEnabled: Boolean = false,
    val agentVersion: String = "",
    val musicInfo: MvDetailMusicInfoDto? = null,
    val filterInfo: MvFilterInfoDto? = null,
)
