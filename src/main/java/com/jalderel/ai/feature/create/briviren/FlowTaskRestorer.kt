/*
 * Rebuilds the task screen for a flow by trying sources in order: a cached result URL, the locally
 * saved task, the remote task, and finally the session's historical video. Each source sends a
 * Restored, TaskUpdated or Failed intent into the activity store, and a remote task that is still
 * pending starts polling.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.R
import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus

class FlowTaskRestorer internal constructor(
    private val activity: BriviRenTaskActivity,
    private val flowUuid: String,
) {
    suspend fun run() {
        val cachedUrl = activity.localStore.loadResult(flowUuid)
        // Both lookups run before any branch, so the failure path below can still tell whether a
        // local task existed.
        val localTask = activity.localStore.loadTask(flowUuid)
        // A cached result means the task already completed.
        if (cachedUrl != null && cachedUrl.isNotBlank()) {
            // Without a saved task, a fallback is built from the flow UUID and then forced to
            // COMPLETED with the cached URL.
            val localCompleted = (localTask
                ?: activity.fallbackTask(flowUuid))
                .copy(status = BriviRenTaskStatus.COMPLETED, finalVideoUrl = cachedUrl)
            activity.store.send(
                BriviRenTaskResultIntent.Restored(
                    localCompleted
                )
            )
            return
        }
        // A local task is shown first as a provisional state and then replaced by the remote
        // result, because the method does not return here.
        localTask
            ?.let { task ->
                activity.store.send(
                    BriviRenTaskResultIntent.Restored(
                        activity.applyLocalState(
                            task
                        )
                    )
                )
            }
        activity.service.getTaskByFlow(flowUuid)
            .onSuccess { task ->
                activity.store.send(
                    BriviRenTaskResultIntent.TaskUpdated(
                        activity.mapTask(task)
                    )
                )
                // task may be null on success, and a null task or a finished status sends the
                // update without starting polling.
                if (task?.status == BriviRenTaskStatus.QUEUED || task?.status == BriviRenTaskStatus.RUNNING) {
                    activity.startPolling()
                }
            }.onFailure { remoteError ->
                if (localTask != null) {
                    // Once a local task is shown, only typed errors are reported, and other
                    // throwables leave the local state in place.
                    if (remoteError is BriviRenTaskError) {
                        activity.store.send(BriviRenTaskResultIntent.Failed(remoteError))
                    }
                    return
                }
                // Without a local task, fall back to the session's historical video.
                val sessionParams =
                    activity.service.getSessionParams(flowUuid)
                        .getOrNull()
                val sessionUrl = sessionParams?.historicalVideoUrl
                if (sessionParams != null && !sessionUrl.isNullOrBlank()) {
                    val sessionTask = activity.fallbackTask(flowUuid).copy(
                        status = BriviRenTaskStatus.COMPLETED,
                        finalVideoUrl = sessionUrl,
                        coverUrl = sessionParams.coverUrl,
                        title = sessionParams.musicName,
                        musicName = sessionParams.musicName,
                        musicArtist = sessionParams.musicArtist,
                        aspectRatio = sessionParams.aspectRatio,
                        resolutionLabel = sessionParams.resolution
                    )
                    // Caching the session URL lets the next restore take the cached-result branch
                    // and return before any network call.
                    activity.localStore.saveResult(flowUuid, sessionUrl)
                    activity.store.send(BriviRenTaskResultIntent.Restored(sessionTask))
                } else {
                    activity.store.send(
                        BriviRenTaskResultIntent.Failed(
                            remoteError as? BriviRenTaskError
                                ?: BriviRenTaskError(
                                    "missing",
                                    activity.getString(R.string.photo_karaoke_missing),
                                    false,
                                    false
                                )
                        )
                    )
                }
            }
    }
}
