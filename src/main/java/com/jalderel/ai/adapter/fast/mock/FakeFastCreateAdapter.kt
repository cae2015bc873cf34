package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.create.FastCreatePayload
import com.jalderel.ai.spec.fast.create.FastCreateService
import com.jalderel.ai.spec.fast.create.FastCreateSession

class FakeFastCreateAdapter : FastCreateService {
    /**
     * Every call returns the same thread and session ids, so repeated creations share one thread.
     * flowIndex is always null.
     */
    override suspend fun createSession(payload: FastCreatePayload): Result<FastCreateSession> = Result.success(
        FastCreateSession(
            threadId = "fake-fast-thread",
            flowIndex = null,
            sessionId = "fake-fast-session",
        ),
    )
}
