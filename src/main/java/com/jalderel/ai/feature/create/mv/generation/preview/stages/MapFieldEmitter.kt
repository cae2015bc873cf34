/*
 * Forwards the referenceImageItems map from each UI state to the downstream collector, once per
 * emitted state, with no deduplication.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

class MapFieldEmitter(
    val downstream: FlowCollector<Map<*, *>>,
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        downstream.emit(value.referenceImageItems)
    }
}
