package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream FlowCollector that maps each MvGenerationUiState to its shot list and emits
 * that list to [downstream].
 */
internal class ListFlowForwarder(
  val downstream: FlowCollector<List<*>>,
) : FlowCollector<MvGenerationUiState> {
  /**
   * Every state is forwarded, even when shotItems has not changed, because nothing here drops
   * repeats.
   */
  override suspend fun emit(value: MvGenerationUiState) {
    downstream.emit(value.shotItems)
  }
}
