package com.jalderel.ai.feature.create.fast.workspace

class FastWorkspaceCollector(
    private val coordinator: FastWorkspaceReferenceController,
    private val fragment: FastWorkspaceHostFragment,
) {
    /**
     * Never returns normally; it ends only by cancellation or an exception.
     */
    suspend fun collect(): Nothing {
        coordinator.state.collect(FastWorkspaceHostCollector(fragment, 1))
    }
}
