/*
 * Serializable task input settings; each of the four fields defaults to null when absent from
 * JSON.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BriviRenTaskInputDto(
    val scenePresetId: String? = null,
    val durationSeconds: Double? = null,
    val aspectRatio: String? = null,
    val resolution: String? = null
)
