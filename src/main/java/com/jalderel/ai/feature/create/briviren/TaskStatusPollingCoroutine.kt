/*
 * Polls a flow's task on a fixed delay and pushes each fetched task into the activity's store.
 * Each round reads the current store state, so leaving the foreground or reaching a non-pending
 * status stops the loop.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal object TaskStatusPollingCoroutine {
    // Refreshes the task every 8 s while the screen is in the foreground and the task is still pending.
    suspend fun poll(activity: BriviRenTaskActivity, scope: CoroutineScope) {
        while (scope.isActive) {
            // The delay comes before the first check, so the first fetch happens one interval
            // after start.
            delay(8_000L)
            val state = activity.store.state.value
            if (!state.foreground || state.resolveStatus() !in listOf(BriviRenTaskStatus.QUEUED, BriviRenTaskStatus.RUNNING)) return
            // A failed fetch sends nothing and the loop tries again. The return inside the success
            // lambda exits poll once the task is null or no longer QUEUED or RUNNING.
            activity.service.getTaskByFlow(state.flowUuid).onSuccess { task ->
                activity.store.send(BriviRenTaskResultIntent.TaskUpdated(activity.mapTask(task)))
                if (task?.status != BriviRenTaskStatus.QUEUED &&
                    task?.status != BriviRenTaskStatus.RUNNING
                ) return
            }
            if (!scope.isActive) return
        }
    }
}
