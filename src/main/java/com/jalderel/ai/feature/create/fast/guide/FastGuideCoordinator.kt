package com.jalderel.ai.feature.create.fast.guide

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
