package com.jalderel.ai.feature.create.fast.guide

import com.jalderel.ai.spec.fast.guide.FastGuidePolicy
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideService
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs the fast-create guide on one screen: [store] holds its [FastGuideUiState], [advanceTo] moves
 * the spotlight to a step and [requestClaimReward] claims a milestone's credits through the
 * [FastGuideService]; a claimed milestone is added to the state's claimed rewards.
 */
class FastGuideCoordinator(
    private val service: FastGuideService,
    private val scope: CoroutineScope,
) {
    /** The guide's state; it starts inactive at IDLE. */
    class Store {
        val state = MutableStateFlow(
            FastGuideUiState(FastGuideUiStatus.INACTIVE, FastGuideSpotlightStep.IDLE, null, emptyMap(), emptySet()),
        )

        /** The user closed the guide: it stops and its spotlight goes back to IDLE. */
        fun dispatch(dismissal: FastGuideDismissal) {
            if (dismissal == FastGuideDismissal.DISMISSED) state.update { it.copy(status = FastGuideUiStatus.INACTIVE, step = FastGuideSpotlightStep.IDLE) }
        }
    }

    val store = Store()

    /** Loads the guide's status from the [FastGuideService] and applies it as [FastGuideStatusSynced]. */
    fun syncStatus() {
        scope.launch { service.loadStatus().onSuccess { apply(FastGuideStatusSynced(it)) } }
    }

    /**
     * A synced status the server offers starts the guide at step 1 (a reload resumes where
     * [FastGuidePolicy.reloadStep] says), with the server's rewards and claimed milestones; one it no
     * longer offers stops it.
     */
    fun apply(event: FastGuideEvent) {
        if (event !is FastGuideStatusSynced) return
        val status = event.status
        store.state.update {
            it.copy(
                status = if (status.showGuide) FastGuideUiStatus.ACTIVE else FastGuideUiStatus.INACTIVE,
                step = if (status.showGuide) FastGuidePolicy.reloadStep(it.step) ?: FastGuideSpotlightStep.STEP_1 else FastGuideSpotlightStep.IDLE,
                remainingSeconds = status.remainingSeconds,
                rewardCredits = status.steps.associate { step -> step.stepCode to step.rewardCredits },
                claimedRewards = status.claimedRewardCodes,
            )
        }
    }

    fun advanceTo(step: FastGuideSpotlightStep) {
        store.state.update { it.copy(step = step) }
    }

    fun requestClaimReward(stepCode: FastGuideRewardStepCode, flowUuid: String? = null, musicId: Long? = null) {
        scope.launch {
            service.claimReward(stepCode, flowUuid, musicId).onSuccess { reward ->
                if (reward.claimed) store.state.update { it.copy(claimedRewards = it.claimedRewards + reward.stepCode) }
            }
        }
    }
}
