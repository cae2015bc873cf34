/*
 * Tests FastGuideUiState.isActive and how FastGuideCoordinator turns a synced FastGuideStatus into
 * guide state. The coordinator runs over FakeFastGuideAdapter on an unconfined scope, so each
 * apply or advanceTo has updated the store by the time the next line reads it.
 */
package com.jalderel.ai.feature.create.fast.guide

import com.jalderel.ai.adapter.fast.mock.FakeFastGuideAdapter
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import com.jalderel.ai.spec.fast.guide.FastGuideStatus
import com.jalderel.ai.spec.fast.guide.FastGuideStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastGuideUiStateTest {

    @Test
    fun activeNeedsActiveStatusAndANonIdleStep() {
        // Active status and STEP_1; the remaining fields are empty.
        val state = FastGuideUiState(FastGuideUiStatus.ACTIVE, FastGuideSpotlightStep.STEP_1, null, emptyMap(), emptySet())
        assertTrue(state.isActive)
        // Either an IDLE step or an inactive status makes the guide inactive.
        assertFalse(state.copy(step = FastGuideSpotlightStep.IDLE).isActive)
        assertFalse(state.copy(status = FastGuideUiStatus.INACTIVE).isActive)
    }

    @Test
    fun aSyncedStatusStartsOrResumesTheGuideAndAWithdrawnOneStopsIt() {
        val coordinator = FastGuideCoordinator(FakeFastGuideAdapter(), CoroutineScope(Dispatchers.Unconfined))
        // The guide is offered, with ADD_MUSIC already claimed at 20 and CREATE_VIDEO still open
        // at 110.
        val offered = FastGuideStatus(
            60.0, true,
            listOf(FastGuideStep(true, 20, FastGuideRewardStepCode.ADD_MUSIC), FastGuideStep(false, 110, FastGuideRewardStepCode.CREATE_VIDEO)),
        )
        coordinator.apply(FastGuideStatusSynced(offered))
        val started = coordinator.store.state.value
        assertTrue(started.isActive)
        // A freshly started guide begins at STEP_1.
        assertEquals(FastGuideSpotlightStep.STEP_1, started.step)
        // The step marked true is reported as claimed, and the open step's credit is kept under
        // its code.
        assertEquals(setOf(FastGuideRewardStepCode.ADD_MUSIC), started.claimedRewards)
        assertEquals(110, started.rewardCredits[FastGuideRewardStepCode.CREATE_VIDEO])

        // A half-done step 2 restarts at step 1; a later step resumes as it is.
        coordinator.advanceTo(FastGuideSpotlightStep.STEP_2_CONFIRM)
        coordinator.apply(FastGuideStatusSynced(offered))
        assertEquals(FastGuideSpotlightStep.STEP_1, coordinator.store.state.value.step)
        coordinator.advanceTo(FastGuideSpotlightStep.STEP_3)
        coordinator.apply(FastGuideStatusSynced(offered))
        assertEquals(FastGuideSpotlightStep.STEP_3, coordinator.store.state.value.step)

        // Withdrawing the guide ends it and resets the step to IDLE.
        coordinator.apply(FastGuideStatusSynced(offered.copy(showGuide = false)))
        assertFalse(coordinator.store.state.value.isActive)
        assertEquals(FastGuideSpotlightStep.IDLE, coordinator.store.state.value.step)
    }
}
