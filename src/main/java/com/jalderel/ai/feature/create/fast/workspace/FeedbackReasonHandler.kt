/*
 * Serves as a callback that forwards each received reason to the fragment's submitFeedback,
 * together with the stored feedback context and false.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.agent.FeedbackContext

class FeedbackReasonHandler(
    private val fragment: FastWorkspaceHostFragment,
    private val feedbackContext: FeedbackContext,
    private val mode: Int
) : (String) -> Unit {
    override fun invoke(reason: String) {
        when (mode) {
            0 -> fragment.submitFeedback(feedbackContext, false, reason)
            else -> fragment.submitFeedback(feedbackContext, false, reason)
        }
    }
}
