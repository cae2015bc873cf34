/*
 * Stands in for prompt autocomplete by always succeeding with the same fixed suggestion, whatever
 * the request holds.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService

internal class FakeFastPromptAutocompleteAdapter : FastPromptAutocompleteService {
    override suspend fun suggest(request: FastPromptAutocompleteRequest): Result<String> {
        return Result.success("with cinematic lighting and smooth camera motion")
    }
}
