package util

import android.content.Context
import android.content.Intent
import com.jalderel.ai.R
import com.jalderel.ai.spec.download.DownloadDestination

/**
 * The start intent of com.jalderel.ai.service.VideoDownloadService for one download, with the
 * extras it reads (task_id, url, file_name, title, add_watermark, destination).
 */
fun videoDownloadIntent(
    context: Context,
    taskId: String,
    url: String,
    fileName: String,
    title: String,
    addWatermark: Boolean,
    destination: DownloadDestination,
): Intent = Intent().setClassName(context, "com.jalderel.ai.service.VideoDownloadService")
    .putExtra("task_id", taskId)
    .putExtra("url", url)
    .putExtra("file_name", fileName)
    .putExtra("title", title)
    .putExtra("add_watermark", addWatermark)
    .putExtra("destination", destination.name)

/**
 * Hands one video download to VideoDownloadService, which runs it in the foreground with a
 * progress notification, and returns the message to show the user.
 */
fun enqueueVideoDownload(
    context: Context,
    url: String,
    fileName: String,
    addWatermark: Boolean = false,
    taskId: String = fileName,
    destination: DownloadDestination = DownloadDestination.GALLERY,
): String {
    context.startService(videoDownloadIntent(context, taskId, url, fileName, fileName, addWatermark, destination))
    return context.getString(R.string.download_started)
}
