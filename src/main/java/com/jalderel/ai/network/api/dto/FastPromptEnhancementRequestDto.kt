/*
 * Serializable request body that carries the ordered list of message DTOs sent for prompt
 * enhancement.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastPromptEnhancementRequestDto(
    val messages: List<FastPromptUiMessageDto>,
)
