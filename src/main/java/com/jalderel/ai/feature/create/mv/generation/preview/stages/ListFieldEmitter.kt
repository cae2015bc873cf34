/*
 * Forwards the references list from each UI state to the downstream collector, passing on repeated
 * equal lists too.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

class ListFieldEmitter(
    val downstream: FlowCollector<List<*>>,
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        downstream.emit(value.references)
    }
}
