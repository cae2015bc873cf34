/*
 * Retrofit endpoint that POSTs a ValidateFeedbackReqDto as the JSON body and suspends until the
 * ValidateFeedbackRespDto response arrives.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.ValidateFeedbackReqDto
import com.jalderel.ai.network.api.dto.ValidateFeedbackRespDto
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackValidateApi {
    @POST("api/feedback/validate")
    suspend fun validate(
        @Body body: ValidateFeedbackReqDto,
    ): ValidateFeedbackRespDto
}
