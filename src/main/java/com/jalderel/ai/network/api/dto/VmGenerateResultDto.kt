/*
 * Serializable result record holding an id, status, optional video link and duration, and music
 * details.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes.
 */
@Serializable
data class VmGenerateResultDto(
    val id: Long = 0,
    val status: Int = 0,
    val videoUrl: String? = null,
    val videoDurationMs: String? = null,
    val musicDetailS: List<VmMusicDetailDto> = emptyList(),
)
