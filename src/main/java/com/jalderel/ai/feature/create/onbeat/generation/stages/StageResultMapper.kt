/*
 * Narrows GenerationUiState emissions to the final-video stage: each emit forwards only finalVideo
 * to the wrapped collector and suspends until it finishes.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import app.quadavik.ui.ClipSelectionState
import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState
import kotlinx.coroutines.flow.FlowCollector

class StageResultMapper(
    private val upstream: FlowCollector<ClipSelectionState<*>>,
) : FlowCollector<GenerationUiState> {

    override suspend fun emit(value: GenerationUiState) {
        upstream.emit(value.finalVideo)
    }
}
