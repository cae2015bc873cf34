package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import java.util.Locale

/**
 * Gate for the action buttons on prompt cards (reviews, credits and model selections).
 */
object PartActionRules {
    // Review statuses that close a review: the ones that resolve it in findActionablePart.
    private val inactiveReviewStatuses get() = resolvedStatuses

    /**
     * Only the latest message, when it carries a prompt card, can be acted on, and only while
     * connected with no run or command in flight. The part must be unlocked (a review must also
     * not have an inactive status), and a review's target must not be locked.
     */
    fun canActOnPart(state: FastAgentChatState, messageId: String, part: FastMessagePart): Boolean {
        val isReview = part is FastMessagePart.Review
        val targetId = (part as? FastMessagePart.Review)?.targetId
        // Any active stream blocks a review. Other cards are blocked only by a run in progress.
        val isRunLive = if (isReview) state.isStreamActive else state.isRunInProgress

        // Only the last message can be acted on, and only if it holds a review, credits or
        // model-selection card.
        val activeCardMessageId = state.messages
            .lastOrNull()
            ?.takeIf { message ->
                message.parts.any { messagePart ->
                    messagePart is FastMessagePart.Review ||
                        messagePart is FastMessagePart.Credits ||
                        messagePart is FastMessagePart.ModelSelection
                }
            }
            ?.id
        if (messageId != activeCardMessageId) return false

        if (state.connectionStatus != ConnectionState.CONNECTED) return false
        return !isRunLive &&
            !state.commandInFlight &&
            when (part) {
                is FastMessagePart.Review -> !part.locked &&
                    part.status?.trim()?.lowercase(Locale.ROOT) !in inactiveReviewStatuses
                is FastMessagePart.Credits -> !part.locked
                is FastMessagePart.ModelSelection -> !part.locked
                else -> false
            } &&
            (targetId == null || targetId !in state.lockedTargetIds)
    }
}
