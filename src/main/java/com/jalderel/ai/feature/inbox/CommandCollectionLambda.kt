package com.jalderel.ai.feature.inbox

/**
 * Collects the store's commands with [InboxCommandCollector].
 */
class CommandCollectionLambda(private val fragment: InboxFragment) {
    /**
     * Suspends while collecting. Each invoke builds a fresh collector for the fragment.
     */
    suspend operator fun invoke() {
        fragment.store.commands.collect(InboxCommandCollector(fragment))
    }
}
