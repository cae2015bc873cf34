/*
 * Carries the user's typed text for autocomplete; prompt type defaults to music video when the
 * caller omits it.
 */
package com.jalderel.ai.spec.fast.prompt

data class FastPromptAutocompleteRequest(
    val userInput: String,
    val promptType: FastPromptAutocompleteType = FastPromptAutocompleteType.MUSIC_VIDEO,
)
