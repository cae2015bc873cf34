/*
 * Collects the store's command flow with a DiscoverCommandCollector bound to the fragment.
 */
package com.jalderel.ai.feature.discover

class CollectCommandsJob(
    private val fragment: DiscoverFragment,
) {
    suspend fun execute() {
        fragment.store.commands.collect(DiscoverCommandCollector(fragment))
    }
}
