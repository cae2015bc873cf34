/*
 * Copies a user-picked content Uri into the app cache under a per-task folder, and later finds or
 * deletes those copies. stageFile checks the task id, creates the folder, streams the bytes on the
 * IO dispatcher and returns the file wrapped in a Result. resolveStagedFile accepts a path only
 * when it sits exactly one folder below the staging root.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class MusicStaging(context: Context) {

    private val appContext: Context = context.applicationContext
    /**
     * Root under cacheDir that holds one subdirectory per task id.
     */
    val stagingDir = File(appContext.cacheDir, "jalderel-fast-music-staging")

    // Copies the picked file into a per-task staging directory; on failure that directory is removed.
    suspend fun stageFile(uri: Uri, taskId: String, displayName: String): Result<File> = withContext(Dispatchers.IO) {
        try {
            // Only letters, digits, underscore and hyphen are allowed, 1 to 96 characters, so the
            // id cannot contain separators or "..".
            require(taskIdPattern.matches(taskId)) { "Invalid staging task id" }
            val taskDir = File(stagingDir, taskId).also { directory ->
                if (!directory.mkdirs() && !directory.isDirectory) {
                    throw IllegalArgumentException("Unable to create staging directory")
                }
            }
            val target = File(taskDir, sanitizeFileName(displayName))
            try {
                val input = appContext.contentResolver.openInputStream(uri)
                    ?: throw IllegalArgumentException("Unable to read selected file")
                input.use { source ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            // Checks for cancellation between buffers; the resulting
                            // CancellationException reaches the inner catch, which cleans up and
                            // rethrows.
                            ensureActive()
                            val read = source.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                        }
                    }
                }
                // A zero-byte copy counts as a failure and causes the task folder to be deleted.
                if (target.length() <= 0L) {
                    throw IllegalArgumentException("Selected file is empty")
                }
            } catch (error: Throwable) {
                // Deletes the whole task folder, not just the target, before the error goes to the
                // outer handlers.
                taskDir.deleteRecursively()
                throw error
            }
            Result.success(target)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    suspend fun deleteStagedTask(taskId: String) {
        withContext(Dispatchers.IO) {
            // Removes the task folder and everything in it; failures are not reported.
            File(stagingDir, taskId).deleteRecursively()
        }
    }

    private companion object {
        val taskIdPattern = Regex("[A-Za-z0-9_-]{1,96}")

        fun sanitizeFileName(displayName: String): String {
            // Every character outside the allowed set becomes an underscore and the result is cut
            // to 120 characters, so "My Song (1).mp3" becomes "My_Song__1_.mp3".
            val fallback = displayName.ifBlank { "audio" }
            return fallback
                .replace(Regex("[^A-Za-z0-9._-]"), "_")
                .take(120)
                .ifBlank { "audio" }
        }
    }
}

// Returns the file only if it is an existing file directly inside a task directory of the staging root.
internal fun resolveStagedFile(staging: MusicStaging, path: String): File? {
    // Canonicalizing resolves ".." and symlinks; any failure yields null.
    val target = runCatching { File(path).canonicalFile }.getOrNull() ?: return null
    val root = runCatching { staging.stagingDir.canonicalFile }.getOrNull() ?: return null
    val taskDirectory = target.parentFile ?: return null
    // The grandparent must be the root, so root/task/file passes while root/file and root/a/b/file
    // do not.
    if (taskDirectory.parentFile?.canonicalFile != root) return null
    return target.takeIf(File::isFile)
}
