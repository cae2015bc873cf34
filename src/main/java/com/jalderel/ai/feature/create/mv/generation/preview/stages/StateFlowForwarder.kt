package com.jalderel.ai.feature.create.mv.generation.preview.stages

import app.quadavik.ui.ClipSelectionState
import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream FlowCollector that maps each MvGenerationUiState to its ClipSelectionState and
 * emits it to [downstream].
 */
internal class StateFlowForwarder(
  val downstream: FlowCollector<ClipSelectionState<*>>,
) : FlowCollector<MvGenerationUiState> {
  /**
   * Emits the shots field rather than shotItems, and forwards every upstream state without
   * dropping repeats.
   */
  override suspend fun emit(value: MvGenerationUiState) {
    downstream.emit(value.shots)
  }
}
