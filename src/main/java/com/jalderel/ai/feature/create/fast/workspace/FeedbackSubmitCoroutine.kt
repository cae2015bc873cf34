/*
 * Sends feedback off the main thread and records the attempt's outcome with the tracker. It shows
 * a failure toast only when the tracker accepts the outcome and the view still exists.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.spec.agent.FeedbackContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun FastWorkspaceHostFragment.submitFeedback(
    controller: FeedbackStateTracker,
    attempt: AttemptKey,
    context: FeedbackContext,
    feedbackType: Boolean,
    text: String?,
) {
    try {
        val completed = withContext(kotlinx.coroutines.Dispatchers.IO) {
            FeedbackServiceProvider(this@submitFeedback)().submitFeedback(context, feedbackType, text)
        }
        if (controller.completeAttempt(attempt, completed.isSuccess) && completed.isFailure && binding != null) {
            Toast.makeText(requireContext(), R.string.fast_workspace_feedback_failed, Toast.LENGTH_SHORT).show()
        }
    } catch (ex: CancellationException) {
        controller.completeAttempt(attempt, false)
        throw ex
    } catch (ex: Exception) {
        if (controller.completeAttempt(attempt, false) && binding != null) {
            Toast.makeText(requireContext(), R.string.fast_workspace_feedback_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
