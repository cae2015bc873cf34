/*
 * Serializable guide status; missing fields default to null time, a hidden guide and no steps.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastGuideStatusDto(
    val remainingSeconds: Double? = null,
    val showGuide: Boolean = false,
    val steps: List<FastGuideStepDto> = emptyList()
)
