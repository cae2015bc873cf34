/*
 * Adapts a collector of scene selection state so it can collect whole UI states, forwarding only
 * each state's scenes value, null included.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector
import app.quadavik.ui.ClipSelectionState

class HandlerEmitter(
    val downstream: FlowCollector<ClipSelectionState<*>?>,
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        downstream.emit(value.scenes)
    }
}
