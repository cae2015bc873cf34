/*
 * Forwards every value of the view model's presentation flow to a ChatFlowCollector bound to this
 * fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

internal class CollectPresentation(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.mvViewModel.presentation.collect(ChatFlowCollector(fragment, 0))
    }
}
