package com.jalderel.ai.ui.widgets.download

import android.content.Context
import android.net.Uri
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Copies the finished download at [path] into the document [uri] the user picked for the sheet's
 * task (claimed as EXPORTING by the caller). Success marks the task SAVED with the document as its
 * output and removes the temporary file; a missing file, a document that can't be opened or a
 * failed copy marks it FAILED with [missingFile], [openFailed] or [exportFailed] and removes the
 * empty document.
 */
suspend fun saveExportToUri(
    path: String,
    context: Context,
    uri: Uri,
    openFailed: String,
    missingFile: String,
    sheet: DownloadProgressSheet,
    exportFailed: String,
) {
    val taskId = sheet.taskId
    val error = withContext(Dispatchers.IO) {
        val source = File(path)
        if (!source.isFile) return@withContext missingFile
        val resolver = context.contentResolver
        try {
            val output = resolver.openOutputStream(uri) ?: return@withContext openFailed
            output.use { out -> source.inputStream().use { it.copyTo(out) } }
            source.delete()
            null
        } catch (e: Exception) {
            exportFailed
        }
    }
    if (error != null) runCatching { context.contentResolver.delete(uri, null, null) }
    TaskStateStore.tasks.update { tasks ->
        val item = tasks[taskId] ?: return@update tasks
        val done = if (error == null) {
            item.copy(status = DownloadStatus.SAVED, tempFilePath = null, outputPath = uri.toString(), error = null)
        } else {
            item.copy(status = DownloadStatus.FAILED, error = error)
        }
        tasks + (taskId to done)
    }
}
