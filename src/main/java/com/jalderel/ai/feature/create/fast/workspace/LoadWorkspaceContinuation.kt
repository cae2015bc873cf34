package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.coroutines.CoroutineScope

/**
 * Suspending function returning whatever the tracker's state store loads.
 */
class LoadWorkspaceContinuation(
    private val tracker: FeedbackStateTracker
) : suspend (CoroutineScope) -> FastWorkspaceState {
    override suspend fun invoke(scope: CoroutineScope): FastWorkspaceState =
        tracker.stateStore.load()
}
