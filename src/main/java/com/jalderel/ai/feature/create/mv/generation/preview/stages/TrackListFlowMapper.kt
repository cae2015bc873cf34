/*
 * Adapts a list collector to UI states: each emitted state forwards only its sceneItems to the
 * wrapped collector.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState

import kotlinx.coroutines.flow.FlowCollector

class TrackListFlowMapper(val upstream: FlowCollector<List<*>>) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        upstream.emit(value.sceneItems)
    }
}
