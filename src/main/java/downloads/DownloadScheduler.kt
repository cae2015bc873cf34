package downloads

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.tasks.DownloadItem
import app.tasks.TaskStateStore
import com.jalderel.ai.spec.download.DownloadDestination
import download.startDownload
import progress.showDownloadProgress

/** Schedules a video download and shows its progress. */
object DownloadScheduler {
    /**
     * Starts [url] as [fileName] in VideoDownloadService and shows its progress sheet under
     * [progressTag] in [fm]; [onComplete] runs when that sheet goes away. Returns the task id, or
     * null when the download could not be scheduled. [openWhenDone] false leaves the file where it
     * is saved (the only form called).
     */
    fun download(
        context: Context,
        fm: FragmentManager,
        url: String,
        fileName: String,
        openWhenDone: Boolean,
        destination: DownloadDestination,
        progressTag: String,
        onComplete: () -> Unit,
    ): String? {
        val taskId = runCatching { startDownload(context, url, fileName, addWatermark = false, title = fileName, destination = destination) }.getOrNull() ?: return null
        // Queued until the service takes it, so the sheet (which closes on a task it can't find) follows it from the start.
        TaskStateStore.putState(DownloadItem(taskId, url, fileName, destination))
        showDownloadProgress(fm, taskId, progressTag, onComplete)
        return taskId
    }
}
