/*
 * Forwards each snapshot from the fast view model to a ChatFlowCollector for this fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

internal class CollectSnapshots(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        fragment.fastViewModel.snapshots.collect(ChatFlowCollector(fragment, 4))
    }
}
