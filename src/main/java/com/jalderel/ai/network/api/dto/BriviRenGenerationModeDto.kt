/*
 * Holds a generation mode's id, resolution and optional per-second credit rate.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BriviRenGenerationModeDto(
    val id: String = "",
    val resolution: String = "",
    val creditsPerSecond: Double? = null,
)
