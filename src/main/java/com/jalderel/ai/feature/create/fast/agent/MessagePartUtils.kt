/*
 * Decides whether a message part is waiting for the user to act. isPartAwaitingAction takes the
 * last message and asks findActionablePart for its single candidate part, then gates that part by
 * its type. findActionablePart prefers the newest review, then the newest stage-progress activity,
 * then any activity that isStageComplete accepts from its trimmed, lowercased stage, step and raw
 * status.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastUiMessage

/**
 * Only the latest message can await an action, and only through its
 * actionable part.
 */
fun FastAgentChatState.isPartAwaitingAction(
    messageId: String,
    part: FastMessagePart
): Boolean {
    // An empty list, or any message other than the last, gives false.
    val message = messages.lastOrNull()?.takeIf { it.id == messageId } ?: return false
    val actionablePart = message.findActionablePart()?.takeIf { it.id == part.id }
        ?: return false
    // Reviews defer to PartActionRules; activities qualify only while no stream is active and no
    // command is in flight.
    return when (actionablePart) {
        is FastMessagePart.Review -> PartActionRules.canActOnPart(this, messageId, actionablePart)
        is FastMessagePart.Activity -> !isStreamActive && !commandInFlight
        else -> false
    }
}

/**
 * Returns the newest open review of an assistant message, or else its newest
 * activity that waits for review.
 */
fun FastUiMessage.findActionablePart(): FastMessagePart? {
    if (role != FastMessageRole.ASSISTANT) return null

    parts.asReversed()
        .filterIsInstance<FastMessagePart.Review>()
        .firstOrNull()
        ?.let { review ->
            val reviewStatus = review.status?.trim()?.lowercase()
            // Once any review exists, activities are never considered, even if the review is
            // resolved or lacks approve. For example, status " Approved " normalizes to approved
            // and yields null.
            return review.takeUnless { reviewStatus in resolvedStatuses }
                ?.takeIf { "approve" in it.actions || it.actions.isEmpty() }
        }

    val reversedParts = parts.asReversed()
    // The newest data-stage-progress activity decides alone; if it is not complete, the result is
    // null rather than an older activity.
    reversedParts
        .filterIsInstance<FastMessagePart.Activity>()
        .firstOrNull { it.sourceType == "data-stage-progress" }
        ?.let { return it.takeIf { activity -> activity.isStageComplete() } }

    return reversedParts
        .filterIsInstance<FastMessagePart.Activity>()
        .firstOrNull { it.isStageComplete() }
}

private fun FastMessagePart.Activity.isStageComplete(): Boolean {
    val stageName = (stage ?: name).trim().lowercase()
    // Final stages never count, so stage null with name "Final" gives false.
    if (stageName in finalStageNames) return false

    val normalizedStep = step?.trim()?.lowercase()
    val normalizedRawStatus = rawStatus?.trim()?.lowercase()
    if (
        normalizedStep == "pending_review" ||
        normalizedRawStatus == "pending_review" ||
        status == FastActivityStatus.PENDING_REVIEW
    ) {
        return true
    }

    // Step "review" with raw status "completed" counts; with "running" it does not.
    if (normalizedStep in reviewStepNames && normalizedRawStatus in completeRawStatuses) {
        return true
    }

    if (normalizedStep == "publish_stage_draft" && normalizedRawStatus in completeRawStatuses) {
        return true
    }

    return false
}

/**
 * Matched against the trimmed, lowercased review status.
 */
internal val resolvedStatuses = setOf("approved", "resolved", "cancelled", "failed", "error")
private val reviewStepNames = setOf("review", "awaiting_review")
private val completeRawStatuses = setOf("complete", "completed")
private val finalStageNames = setOf(
    "post_production",
    "final",
    "final_video",
    "final_film",
    "dance_final_merge"
)
