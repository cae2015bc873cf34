/*
 * Waits one second without blocking, then asks the host fragment's session view model to
 * reconnect.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.coroutines.delay

private class DelayedWorkspaceRefreshAction(
    private val fragment: FastWorkspaceHostFragment,
) {
    suspend operator fun invoke() {
        delay(1000L)
        fragment.sessionViewModel.reconnect()
    }
}
