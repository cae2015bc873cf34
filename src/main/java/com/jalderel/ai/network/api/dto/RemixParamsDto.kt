/*
 * Carries the parameters of a remix request as a data class that kotlinx.serialization can encode
 * and decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts absent keys, and musicInfo stays null when its
 * key is omitted.
 */
@Serializable
data class RemixParamsDto(
    val prompt: String = "",
    val rangStartMs: Long = 0L,
    val rangEndMs: Long = 0L,
    val aspectRatio: String = "",
    val resolution: String = "",
    val personaImgUrls: List<String> = emptyList(),
    val personaConsistEnabled: Boolean = false,
    val type: Int = 0,
    val musicInfo: RemixMusicInfoDto? = null,
)
