/*
 * Suspending function object that loads the stored feedback state from the tracker's state store
 * and ignores the scope it is given.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.coroutines.CoroutineScope
import com.jalderel.ai.spec.agent.FeedbackStoredState

internal class LoadWorkspaceContinuation(
    private val tracker: FeedbackStateTracker
) : suspend (CoroutineScope) -> FeedbackStoredState {
    override suspend fun invoke(scope: CoroutineScope): FeedbackStoredState =
        tracker.stateStore.load()
}
