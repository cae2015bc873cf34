/*
 * Loads stored feedback on the tracker's dispatcher and merges its like flags into pendingStates,
 * but only if the tracker's generation and serialNo still match the values this run was created
 * with. A failed load other than cancellation counts as nothing stored, so the tracker is still
 * unpaused, its job cleared and onChanged called.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.agent.FeedbackStoredState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal class HydrateFeedbackStateAction(
    private val tracker: FeedbackStateTracker,
    private val hydrationGeneration: Long,
    private val normalizedThreadId: String,
) {
    suspend operator fun invoke() {
        val loaded: FeedbackStoredState? = try {
            withContext(tracker.dispatcher) {
                LoadWorkspaceContinuation(tracker).invoke(this)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // A stale run returns without touching paused or job, leaving them to the newer hydration.
        if (
            tracker.generation != hydrationGeneration ||
            tracker.serialNo != normalizedThreadId
        ) {
            return
        }

        if (loaded != null) {
            // Stored values overwrite any pending entries with the same key.
            tracker.pendingStates.putAll(
                loaded.selections(normalizedThreadId).mapValues { (_, selection) ->
                    selection.isLike
                },
            )
        }
        tracker.paused = false
        tracker.job = null
        tracker.onChanged()
    }
}
