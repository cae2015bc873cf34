package util

import android.content.Context
import android.content.Intent
import com.jalderel.ai.R
import com.jalderel.ai.spec.download.DownloadDestination

/** Intent extras that com.jalderel.ai.service.VideoDownloadService reads for one download. */
const val EXTRA_DOWNLOAD_TASK_ID = "download_task_id"
const val EXTRA_DOWNLOAD_URL = "download_url"
const val EXTRA_DOWNLOAD_FILE_NAME = "download_file_name"
const val EXTRA_DOWNLOAD_ADD_WATERMARK = "download_add_watermark"
const val EXTRA_DOWNLOAD_DESTINATION = "download_destination"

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
    val intent = Intent().setClassName(context, "com.jalderel.ai.service.VideoDownloadService")
        .putExtra(EXTRA_DOWNLOAD_TASK_ID, taskId)
        .putExtra(EXTRA_DOWNLOAD_URL, url)
        .putExtra(EXTRA_DOWNLOAD_FILE_NAME, fileName)
        .putExtra(EXTRA_DOWNLOAD_ADD_WATERMARK, addWatermark)
        .putExtra(EXTRA_DOWNLOAD_DESTINATION, destination.name)
    context.startService(intent)
    return context.getString(R.string.download_started)
}
