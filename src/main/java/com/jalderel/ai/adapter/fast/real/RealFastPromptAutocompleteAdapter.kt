/*
 * Asks the server for a completion of the user's partly typed prompt and returns the trimmed
 * suggestion text. Too-short input and empty suggestions become failures.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastPromptAutocompleteApi
import com.jalderel.ai.network.api.dto.FastPromptAutocompleteRequestDto
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService

internal class RealFastPromptAutocompleteAdapter(
    private val api: FastPromptAutocompleteApi
) : FastPromptAutocompleteService {
    override suspend fun suggest(request: FastPromptAutocompleteRequest): Result<String> =
        fastResult("autocomplete") {
            // Only the trimmed length is checked, and it must be at least 3. For example, "  ab "
            // fails the check because "ab" has two characters, while " abc" passes. The untrimmed
            // input is what gets sent to the server.
            require(request.userInput.trim().length >= MIN_INPUT_LENGTH) {
                "autocomplete input is too short"
            }
            // A null body, a null suggestion, or a suggestion that is blank after trimming all
            // fall through to error().
            api.suggest(
                FastPromptAutocompleteRequestDto(
                    user_input = request.userInput,
                    prompt_type = request.promptType.wireValue
                )
            ).requireSuccessful("autocomplete")
                ?.suggestion
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: error("autocomplete response has no suggestion")
        }

    private companion object {
        const val MIN_INPUT_LENGTH = 3
    }
}
