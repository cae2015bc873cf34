/*
 * Forwards each UI state from the view model to a ChatFlowCollector for this fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

internal class CollectUiState(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.mvViewModel.uiState.collect(ChatFlowCollector(fragment, 2))
    }
}
