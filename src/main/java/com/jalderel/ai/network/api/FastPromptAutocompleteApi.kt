package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.FastPromptAutocompleteRequestDto
import com.jalderel.ai.network.api.dto.FastPromptAutocompleteResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Prompt autocomplete on the web origin: the user's partial prompt in, one suggestion out.
 */
interface FastPromptAutocompleteApi {
    @POST("api/autocomplete")
    suspend fun suggest(
        @Body body: FastPromptAutocompleteRequestDto,
    ): Response<FastPromptAutocompleteResponseDto>
}
