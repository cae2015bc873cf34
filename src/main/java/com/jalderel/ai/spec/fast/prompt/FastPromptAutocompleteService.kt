/*
 * Suspending contract that returns one suggested string for a request, with any failure carried in
 * the Result.
 */
package com.jalderel.ai.spec.fast.prompt

interface FastPromptAutocompleteService {
    suspend fun suggest(request: FastPromptAutocompleteRequest): Result<String>
}
