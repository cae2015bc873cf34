/*
 * Forwards only the activeTab of each emitted UI state to the wrapped collector, dropping every
 * other field.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector that maps MvGenerationUiState to ActiveTab.
 */
class MvStateMapper(
    private val upstream: FlowCollector<ActiveTab>
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        upstream.emit(value.activeTab)
    }
}
