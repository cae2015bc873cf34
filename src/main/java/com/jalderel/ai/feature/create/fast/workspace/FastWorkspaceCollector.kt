/*
 * Forwards every emission of the controller's state flow to a render collector for the fragment,
 * using variant 1. The Nothing return type means collect never returns normally.
 */
package com.jalderel.ai.feature.create.fast.workspace

class FastWorkspaceCollector(
    private val coordinator: FastReferenceEditController,
    private val fragment: FastWorkspaceHostFragment,
) {
    suspend fun collect(): Nothing {
        coordinator.state.collect(FastWorkspaceRenderCollector(fragment, 1))
    }
}
