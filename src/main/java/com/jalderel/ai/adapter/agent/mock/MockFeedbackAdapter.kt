/*
 * Satisfies FeedbackService without using its context, type or text: it waits 500 ms and then
 * always returns a successful Result.
 */
package com.jalderel.ai.adapter.agent.mock

import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackService
import kotlinx.coroutines.delay

class MockFeedbackAdapter : FeedbackService {

    override suspend fun submitFeedback(
        context: FeedbackContext,
        feedbackType: Boolean,
        text: String?,
    ): Result<Unit> {
        delay(500)
        return Result.success(Unit)
    }
}
