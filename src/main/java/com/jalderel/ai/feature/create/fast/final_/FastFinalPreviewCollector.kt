package com.jalderel.ai.feature.create.fast.final_

internal class FastFinalPreviewCollector(
  private val fragment: FastFinalPreviewFragment,
) {
  // Never completes normally; runs until the collecting scope is cancelled.
  suspend fun collect() {
    // Every UI state is passed, in order, to the state collector.
    fragment.viewModel().uiState.collect { state -> fragment.render(state) }
  }
}
