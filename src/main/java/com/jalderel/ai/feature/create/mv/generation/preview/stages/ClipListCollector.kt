/*
 * Forwards the clips of each generation UI state to a downstream collector, dropping every other
 * field of the state.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

class ClipListCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<@JvmSuppressWildcards Any>>
) : kotlinx.coroutines.flow.FlowCollector<com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState> {
    override suspend fun emit(value: com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState) {
        downstream.emit(value.clips)
    }
}
