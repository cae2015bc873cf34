package com.jalderel.ai.ui.widgets.download

import android.view.View
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore
import kotlinx.coroutines.flow.update
import util.videoDownloadIntent

/**
 * Buttons of [DownloadProgressSheet]: 0 cancels a queued or running task, 2 starts the failed
 * task again under the same id, 1, 3 and 4 (close, done) dismiss the sheet.
 */
class DownloadActionListener(private val sheet: DownloadProgressSheet, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val taskId = sheet.taskId
        when (kind) {
            0 -> TaskStateStore.tasks.update { tasks ->
                val item = tasks[taskId]
                if (item != null && (item.status == DownloadStatus.QUEUED || item.status == DownloadStatus.DOWNLOADING)) {
                    tasks + (taskId to item.copy(status = DownloadStatus.CANCELLED))
                } else {
                    tasks
                }
            }
            2 -> {
                val item = TaskStateStore.getTaskState(taskId) ?: return
                val context = sheet.requireContext()
                context.startService(
                    videoDownloadIntent(context, taskId, item.url, item.fileName, item.fileName, true, item.destination),
                )
            }
            else -> sheet.dismissAllowingStateLoss()
        }
    }
}
