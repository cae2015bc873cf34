package com.jalderel.ai.feature.create.fast.guide

import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastGuideUiStateTest {

    @Test
    fun activeNeedsActiveStatusAndANonIdleStep() {
        val state = FastGuideUiState(FastGuideUiStatus.ACTIVE, FastGuideSpotlightStep.STEP_1, null, emptyMap(), emptySet())
        assertTrue(state.isActive)
        assertFalse(state.copy(step = FastGuideSpotlightStep.IDLE).isActive)
        assertFalse(state.copy(status = FastGuideUiStatus.INACTIVE).isActive)
    }
}
