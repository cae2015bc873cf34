/*
 * Narrows GenerationUiState emissions to the materials stage: each emit pairs material with prompt
 * and forwards the pair, suspending until the wrapped collector finishes.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import app.quadavik.ui.ClipSelectionState
import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState
import kotlinx.coroutines.flow.FlowCollector

class StageStatePairMapper(
    private val upstream: FlowCollector<Pair<ClipSelectionState<*>, String>>,
) : FlowCollector<GenerationUiState> {

    override suspend fun emit(value: GenerationUiState) {
        upstream.emit(value.material to value.prompt)
    }
}
