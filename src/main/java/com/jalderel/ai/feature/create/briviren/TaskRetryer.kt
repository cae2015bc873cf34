/*
 * Asks the service to retry one task, then either shows the returned task and restarts polling or
 * reports the error to the store.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenTaskError

class TaskRetryer internal constructor(
    private val activity: BriviRenTaskActivity,
    private val taskId: String,
) {
    suspend fun run() {
        // Failures that are not typed are wrapped in a retry error whose message falls back to
        // fixed text when the throwable has none.
        activity.service.retryTask(taskId)
            .onSuccess { task ->
                activity.store.send(
                    BriviRenTaskResultIntent.TaskUpdated(
                        activity.mapTask(task)
                    )
                )
                // Polling starts here without checking the status, unlike the restore and sync
                // paths, which require QUEUED or RUNNING.
                activity.startPolling()
            }.onFailure { throwable ->
                activity.store.send(
                    BriviRenTaskResultIntent.Failed(
                        throwable as? BriviRenTaskError
                            ?: BriviRenTaskError(
                                "retry",
                                throwable.message ?: "Retry failed",
                                true,
                                false
                            )
                    )
                )
            }
    }
}
