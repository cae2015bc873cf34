/*
 * Builds the download intent, starts the service with it, and returns the generated id for
 * tracking.
 */
package download

import android.content.Context
import com.jalderel.ai.spec.download.DownloadDestination
import util.videoDownloadIntent

/** Starts one download in VideoDownloadService and returns its task id. */
fun startDownload(
    context: Context,
    url: String,
    fileName: String,
    addWatermark: Boolean,
    title: String,
    destination: DownloadDestination,
): String {
    // The id is the prefix plus the current millisecond, for example download_5000. Calls made
    // within the same millisecond get equal ids.
    val taskId = "download_" + System.currentTimeMillis()
    context.startService(videoDownloadIntent(context, taskId, url, fileName, title, addWatermark, destination))
    return taskId
}
