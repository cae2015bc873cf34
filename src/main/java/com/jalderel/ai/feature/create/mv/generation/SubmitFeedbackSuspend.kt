package com.jalderel.ai.feature.create.mv.generation

import com.jalderel.ai.spec.agent.FeedbackContext
import kotlinx.coroutines.flow.update

/** Submits feedback and rolls back the local feedback state if the request fails */
suspend fun MvAgentGenerationViewModel.submitFeedbackSuspend(context: FeedbackContext, feedbackType: Boolean, itemId: String, prev: Boolean?) {
    val result = feedbackService.submitFeedback(context, feedbackType)
    if (result.isFailure) {
        _feedbackStates.update { m ->
            // Only roll back if no newer feedback has overwritten this item
            if (m[itemId] == feedbackType) {
                // A null prev means the item had no feedback before, so its key is removed.
                if (prev == null) m - itemId else m + (itemId to prev)
            } else m
        }
        _statusEvents.tryEmit(Unit)
    }
    // success: no status emitted
}
