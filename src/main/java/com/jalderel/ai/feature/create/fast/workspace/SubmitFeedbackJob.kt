/*
 * Forwards the feedback context, flag and text to the service obtained from
 * FeedbackServiceProvider and returns that service's Result.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackService

internal suspend fun FastWorkspaceHostFragment.submitFeedbackJob(
    context: FeedbackContext,
    feedbackType: Boolean,
    text: String,
): Result<*> = FeedbackServiceProvider(this)().submitFeedback(context, feedbackType, text)
