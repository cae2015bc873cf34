/*
 * Response body; suggestion stays null when the JSON omits it.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastPromptAutocompleteResponseDto(
    val suggestion: String? = null,
)
