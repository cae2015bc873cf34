/*
 * Declares a suspending call that submits feedback for a context and returns a Result.
 */
package com.jalderel.ai.spec.agent

interface FeedbackService{

    suspend fun submitFeedback(context: FeedbackContext, feedbackType: Boolean, text: String? = null):Result<Unit>
}
