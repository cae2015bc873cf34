/*
 * Suspends while collecting the fragment's session state, passing each emission to a
 * FastWorkspaceRenderCollector built with the fragment and 0.
 */
package com.jalderel.ai.feature.create.fast.workspace

internal class FastWorkspaceCollector2(
    private val fragment: FastWorkspaceHostFragment,
) {
    suspend fun collect() {
        fragment.sessionViewModel.state.collect(
            FastWorkspaceRenderCollector(fragment, 0),
        )
    }
}
