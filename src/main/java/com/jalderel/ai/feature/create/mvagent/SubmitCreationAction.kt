/*
 * Submits a creation command after checking the current Fast capability, then reports the outcome
 * to the store. A blocked gate sends FastSubmitBlocked without submitting. On success it claims
 * the create-video guide reward for the new thread, resets the guide to idle and sends
 * FastSubmitSucceeded. On failure it sends SubmitFailed with the error message or a fallback
 * string.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import com.jalderel.ai.spec.fast.capability.FastCapabilityAction
import com.jalderel.ai.spec.fast.capability.FastCapabilityGate
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode

class SubmitCreationAction(
    private val activity: MvAgentActivity,
    private val command: MvAgentCommand.SubmitCreation,
) {
    suspend fun run() {
        val currentCapability = activity.fastCapabilityService.value.current()
        // Submission is only allowed when the gate yields an effect for opening Fast.
        if (FastCapabilityGate.effectFor(FastCapabilityAction.OPEN_FAST, currentCapability) == null) {
            activity.store().send(MvAgentResultIntent.FastSubmitBlocked)
            return
        }
        // Errors reach the store only through the returned Result's onFailure; an exception thrown
        // by submitCreation itself is not caught here.
        val result = activity.fastCreateSubmitter.value.submitCreation(command)
        result.onSuccess { session ->
            activity.fastGuideCoordinator.requestClaimReward(
                FastGuideRewardStepCode.CREATE_VIDEO,
                session.threadId,
            )
            activity.fastGuideCoordinator.advanceTo(FastGuideSpotlightStep.IDLE)
            activity.store().send(MvAgentResultIntent.FastSubmitSucceeded(session.threadId))
        }.onFailure { error ->
            activity.store().send(MvAgentResultIntent.SubmitFailed(error.message ?: activity.getString(R.string.mv_submit_failed)))
        }
    }
}
