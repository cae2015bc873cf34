package app.tasks

import com.jalderel.ai.spec.download.DownloadDestination

/**
 * Where a download task stands. FILES downloads stop at READY_TO_SAVE until the user picks a
 * folder (EXPORTING while the copy runs); other destinations go straight to SAVED.
 */
enum class DownloadStatus {
    QUEUED,
    DOWNLOADING,
    READY_TO_SAVE,
    EXPORTING,
    SAVED,
    FAILED,
    CANCELLED,
}

/**
 * One download task as [TaskStateStore] keeps it: [progress] is 0..100, [tempFilePath] holds a
 * finished FILES download waiting to be saved, [outputPath] the saved file, [error] the failure.
 */
data class DownloadItem(
    val taskId: String,
    val url: String,
    val fileName: String,
    val destination: DownloadDestination = DownloadDestination.GALLERY,
    val status: DownloadStatus = DownloadStatus.QUEUED,
    val progress: Int = 0,
    val tempFilePath: String? = null,
    val outputPath: String? = null,
    val error: String? = null,
)
