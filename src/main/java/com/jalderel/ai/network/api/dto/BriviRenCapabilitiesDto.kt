/*
 * Capabilities payload whose missing fields decode as false and an empty mode list.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BriviRenCapabilitiesDto(
    val ok: Boolean = false,
    val generationModes: List<BriviRenGenerationModeDto> = emptyList(),
)
