package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Collects the mapped UI state, skipping repeated values.
 */
internal suspend fun MvAgentGenerationActivity.observeStateCoroutine() {
    // distinctUntilChanged keeps the collector from running again for an equal stage.
    StageFlow(viewModel.uiState, 0)
        .distinctUntilChanged()
        .collect(MvGenerationStateCollector(this, 0))
}
