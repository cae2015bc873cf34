/*
 * Builds a download request from the arguments and runs the service's download flow to completion.
 * One new DownloadProgressCollector receives every event, and collect suspends until the flow
 * ends.
 */
package com.jalderel.ai.service

import android.app.NotificationManager
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.download.DownloadRequest
import com.jalderel.ai.spec.download.DownloadService

/**
 * Starts a single download through [DownloadService.download] and collects its progress
 * into the task state and the download notification.
 */
internal suspend fun startDownloadCoroutine(
    taskId: String,
    url: String,
    fileName: String,
    addWatermark: Boolean,
    destination: DownloadDestination,
    service: VideoDownloadService,
    notificationManager: NotificationManager,
    notificationId: Int,
    title: String,
) {
    val downloadRequest = DownloadRequest(taskId, url, fileName, addWatermark, destination)
    val downloadFlow = service.downloadService.download(downloadRequest)

    // The same notification id is passed through so every stage replaces one notification.
    downloadFlow.collect(
        DownloadProgressCollector(
            taskId,
            notificationManager,
            notificationId,
            service,
            title,
            destination
        )
    )
}
