/*
 * Request body whose snake_case property names serve directly as JSON keys.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastPromptAutocompleteRequestDto(
    val user_input: String,
    val prompt_type: String,
)
