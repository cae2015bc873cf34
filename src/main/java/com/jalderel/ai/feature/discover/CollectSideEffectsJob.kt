/*
 * Routes the store's side-effect flow into a DiscoverFlowCollector of type 1, which handles
 * effects.
 */
package com.jalderel.ai.feature.discover

class CollectSideEffectsJob(
    private val fragment: DiscoverFragment,
) {
    suspend fun execute() {
        fragment.store.sideEffects.collect(DiscoverFlowCollector(fragment, 1))
    }
}
