/*
 * Forwards every progress value from the view model to a ChatFlowCollector for this fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

internal class CollectProgress(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.mvViewModel.progress.collect(ChatFlowCollector(fragment, 3))
    }
}
