/*
 * Routes the store's state flow into a DiscoverFlowCollector of type 0, which renders state.
 */
package com.jalderel.ai.feature.discover

class CollectStateJob(
    private val fragment: DiscoverFragment,
) {
    suspend fun execute() {
        fragment.store.state.collect(DiscoverFlowCollector(fragment, 0))
    }
}
