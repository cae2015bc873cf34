package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationStatus

class FakeFastCreateAuthorizationAdapter : FastCreateAuthorizationService {
    /**
     * Always reports authorized and first-time, with empty authorization strings. fetchedAt holds
     * the text "AiAgent" rather than a time.
     */
    override suspend fun getStatus(modelId: Int): Result<FastCreateAuthorizationStatus> = Result.success(
        FastCreateAuthorizationStatus(
            authorization = "",
            authorizationId = "",
            authorized = true,
            isFirstAuthorization = true,
            fetchedAt = "AiAgent",
        ),
    )

    override suspend fun confirm(modelId: Int, source: String): Result<Boolean> = Result.success(true)
}
