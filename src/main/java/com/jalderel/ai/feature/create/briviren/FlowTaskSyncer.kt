/*
 * Refreshes one flow's task from the service, pushes the mapped result into the store, and decides
 * whether polling continues. On success the remote status decides, and on failure the store's
 * current state decides, so an error does not stop polling of a task known to be pending.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus

class FlowTaskSyncer internal constructor(
    private val activity: BriviRenTaskActivity,
    private val flowUuid: String,
) {
    suspend fun run() {
        activity.service.getTaskByFlow(flowUuid)
            .onSuccess { task ->
                activity.store.send(
                    BriviRenTaskResultIntent.TaskUpdated(
                        activity.mapTask(task)
                    )
                )
                if (task?.status == BriviRenTaskStatus.QUEUED || task?.status == BriviRenTaskStatus.RUNNING) {
                    activity.startPolling()
                } else {
                    // Any other status, including a null task, cancels the active polling job if
                    // there is one.
                    activity.pollingJob
                        ?.cancel()
                }
            }
            .onFailure { throwable ->
                // A 404 is not reported as a failure.
                if (throwable is BriviRenTaskError && throwable.httpStatus != 404) {
                    // Throwables that are not BriviRenTaskError are not reported either.
                    activity.store.send(BriviRenTaskResultIntent.Failed(throwable))
                }
                // Keep polling while in the foreground and the known status is still pending.
                val state = activity.store.state.value
                // For example, a 500 error while the activity is in the foreground and
                // resolveStatus gives RUNNING reports the failure and polls again, and a 404 polls
                // again without reporting.
                if (state.foreground &&
                    listOf(BriviRenTaskStatus.QUEUED, BriviRenTaskStatus.RUNNING)
                        .contains(
                            state
                                .resolveStatus()
                        )
                ) {
                    activity.startPolling()
                }
            }
    }
}
