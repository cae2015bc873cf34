/*
 * Turns each progress event from a download flow into an update of the shared task map and a
 * matching notification. Each event first updates the map atomically and then reads the task back.
 * A notification is posted only if the stored status is the one that event should produce.
 * Progress, completion and failure each have their own branch. The finished states replace the
 * ongoing progress notification under the same id.
 */
package com.jalderel.ai.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.download.DownloadProgress
import compat.NotificationBuilder
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore
import androidx.core.math.MathUtils

/**
 * One collector serves one task. Its constructor fixes the task id, the notification id reused at
 * every stage, the title shown, and the destination that decides how completion is announced.
 */
class DownloadProgressCollector(
    private val taskId: String,
    private val notificationManager: NotificationManager,
    private val notificationId: Int,
    private val service: VideoDownloadService,
    private val title: String,
    private val destination: DownloadDestination,
) : FlowCollector<DownloadProgress> {
    override suspend fun emit(OtherItem: DownloadProgress) {
        when (OtherItem) {
            is DownloadProgress.Downloading -> {
                // Only queued or running tasks take progress updates
                TaskStateStore.tasks.update { current ->
                    var task = current[taskId]
                    // Progress is clamped to 0..100, so 130 becomes 100 and -5 becomes 0. Both
                    // file paths and any earlier error are cleared while the task is running.
                    if (task != null && (task.status == DownloadStatus.QUEUED || task.status == DownloadStatus.DOWNLOADING)) {
                        task = task.copy(
                            status = DownloadStatus.DOWNLOADING,
                            progress = MathUtils.clamp(OtherItem.progress, 0, 100),
                            tempFilePath = null,
                            outputPath = null,
                            error = null,
                        )
                    }
                    // A missing task stays absent, and any other task is written back whether
                    // changed or not. Because update retries after a concurrent change, this block
                    // may run more than once and must stay free of side effects.
                    if (task == null) current - taskId else current + (taskId to task)
                }
                // The task is read back after the update, so the notification matches what was
                // stored. A task that is gone, or was left in another status, gets no progress
                // notification.
                val updated = TaskStateStore.getTaskState(taskId) ?: return
                if (updated.status != DownloadStatus.DOWNLOADING) return
                notificationManager.notify(
                    notificationId,
                    service.buildProgressNotification(taskId, notificationId, title, OtherItem.progress)
                )
            }
            is DownloadProgress.Completed -> {
                val filePath = OtherItem.filePath
                // Downloads to Files wait for the user to pick a folder; others are saved right away
                TaskStateStore.tasks.update { current ->
                    var task = current[taskId]
                    if (task != null && (task.status == DownloadStatus.QUEUED || task.status == DownloadStatus.DOWNLOADING)) {
                        // The task's own stored destination picks the field. The file goes to
                        // tempFilePath for FILES and to outputPath otherwise, and either way
                        // progress is forced to 100.
                        task = if (task.destination == DownloadDestination.FILES) {
                            task.copy(
                                status = DownloadStatus.READY_TO_SAVE,
                                progress = 100,
                                tempFilePath = filePath,
                                error = null,
                            )
                        } else {
                            task.copy(
                                status = DownloadStatus.SAVED,
                                progress = 100,
                                outputPath = filePath,
                                error = null,
                            )
                        }
                    }
                    if (task == null) current - taskId else current + (taskId to task)
                }
                // The expected status is derived from the collector's destination. If the stored
                // status differs, for example because completion arrived while the task was in
                // neither QUEUED nor DOWNLOADING, the method returns without notifying.
                val expectedStatus = if (destination == DownloadDestination.FILES) {
                    DownloadStatus.READY_TO_SAVE
                } else {
                    DownloadStatus.SAVED
                }
                val updated = TaskStateStore.getTaskState(taskId) ?: return
                if (updated.status != expectedStatus) return
                if (destination == DownloadDestination.FILES) {
                    // Tapping this notification brings MainActivity forward with the task id as an
                    // extra. SINGLE_TOP with CLEAR_TOP reuses an instance already at the top
                    // instead of stacking a new one.
                    val openIntent = Intent(service, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("open_download_task_id", taskId)
                    }
                    // The request code comes from the task id, so tasks with different hashes get
                    // separate PendingIntents, and FLAG_UPDATE_CURRENT only refreshes extras of
                    // the matching one. A hash of 0 is replaced by 1.
                    val pendingIntent = PendingIntent.getActivity(
                        service,
                        taskId.hashCode().takeIf { it != 0 } ?: 1,
                        openIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                    )
                    val readyNotification = NotificationBuilder(service, "jalderel.download").apply {
                        notification.icon = android.R.drawable.stat_sys_download_done
                        contentTitle = NotificationBuilder.limitCharSequenceLength(title)
                        contentText = NotificationBuilder.limitCharSequenceLength(
                            service.getString(R.string.download_notif_ready_to_save)
                        )
                        contentIntent = pendingIntent
                        // Zeroed progress fields keep the finished notification from carrying
                        // progress over from the download stage.
                        progressMax = 0
                        progress = 0
                        // The notification is not ongoing, so the user can dismiss it, and
                        // auto-cancel removes it once tapped.
                        setFlag(Notification.FLAG_ONGOING_EVENT, false)
                        setFlag(Notification.FLAG_AUTO_CANCEL, true)
                        priority = 0
                    }.build()
                    // The notification is recorded in the service's map under the same id,
                    // replacing whatever this task held there before.
                    service.notifications[notificationId] = readyNotification
                    // Cancelling first removes the progress notification under this id before the
                    // finished one is posted in its place.
                    notificationManager.cancel(notificationId)
                    notificationManager.notify(
                        notificationId,
                        readyNotification
                    )
                } else {
                    // This notification has no content intent, unlike the FILES branch, so it only
                    // reports that the download completed.
                    val completedNotification = NotificationBuilder(service, "jalderel.download").apply {
                        notification.icon = android.R.drawable.stat_sys_download_done
                        contentTitle = NotificationBuilder.limitCharSequenceLength(title)
                        contentText = NotificationBuilder.limitCharSequenceLength(
                            service.getString(R.string.download_notif_completed)
                        )
                        progressMax = 0
                        progress = 0
                        setFlag(Notification.FLAG_ONGOING_EVENT, false)
                        setFlag(Notification.FLAG_AUTO_CANCEL, true)
                        priority = 0
                    }.build()
                    service.notifications[notificationId] = completedNotification
                    notificationManager.cancel(notificationId)
                    notificationManager.notify(
                        notificationId,
                        completedNotification
                    )
                }
            }
            is DownloadProgress.Failed -> {
                // The state change is left to the store. The check below posts the failure
                // notification only if the store now reports FAILED for this task.
                TaskStateStore.failTask(taskId, OtherItem.error)
                val updated = TaskStateStore.getTaskState(taskId) ?: return
                if (updated.status != DownloadStatus.FAILED) return
                val failedNotification = NotificationBuilder(service, "jalderel.download").apply {
                    notification.icon = android.R.drawable.stat_notify_error
                    contentTitle = NotificationBuilder.limitCharSequenceLength(title)
                    contentText = NotificationBuilder.limitCharSequenceLength(
                        service.getString(R.string.download_notif_failed_format, OtherItem.error)
                    )
                    progressMax = 0
                    progress = 0
                    setFlag(Notification.FLAG_ONGOING_EVENT, false)
                    setFlag(Notification.FLAG_AUTO_CANCEL, true)
                    priority = 0
                }.build()
                service.notifications[notificationId] = failedNotification
                notificationManager.cancel(notificationId)
                notificationManager.notify(
                    notificationId,
                    failedNotification
                )
            }
        }
    }
}
