package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.Lifecycle

internal class StartedStateCheck(
    private val host: FastWorkspaceHostFragment,
) {
    /**
     * Needs at least STARTED and no saved fragment state.
     */
    operator fun invoke(state: Lifecycle.State): Boolean {
        return state.isAtLeast(Lifecycle.State.STARTED) &&
            !host.childFragmentManager.isStateSaved
    }
}
