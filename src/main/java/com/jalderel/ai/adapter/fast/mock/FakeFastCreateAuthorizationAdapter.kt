/*
 * Fakes the create-authorization service so that every model id is reported as authorized and
 * every confirmation succeeds. The model id is ignored and no state is kept.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationStatus

class FakeFastCreateAuthorizationAdapter : FastCreateAuthorizationService {
    /**
     * Always reports authorized and required, with empty authorization strings, for the
     * "AiAgent" scene.
     */
    override suspend fun getStatus(modelId: Int): Result<FastCreateAuthorizationStatus> = Result.success(
        FastCreateAuthorizationStatus(
            authText = "",
            authVersion = "",
            authorized = true,
            required = true,
            scene = "AiAgent",
        ),
    )

    /**
     * Returns true for any model id and source, with nothing recorded.
     */
    override suspend fun confirm(modelId: Int, source: String): Result<Boolean> = Result.success(true)
}
