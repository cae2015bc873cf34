/*
 * Downloads a video over HTTP(S) into the app cache, optionally passes it through
 * WatermarkGenerator, then copies the result into the shared video collection or into a cache
 * folder for export, reporting progress as a Flow on the IO dispatcher. download drives the whole
 * path and hands off to saveToGallery or saveForFileExport, which both use copyStream and
 * ensureTaskActive to stop between buffer chunks. Cancellation is shared state: cancel records the
 * taskId in cancelledTasks and disconnects the connection download registered in
 * activeConnections, and download's finally block clears both again.
 */
package com.jalderel.ai.adapter.download

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.download.DownloadProgress
import com.jalderel.ai.spec.download.DownloadRequest
import com.jalderel.ai.spec.download.DownloadService
import com.jalderel.ai.util.media.WatermarkGenerator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive

import watermark.logging.AppLogger

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

class WatermarkDownloadAdapter(
    private val context: Context,
    private val logger: AppLogger
) : DownloadService {

    /**
     * Task ids whose cancel() was requested; ensureTaskActive checks this on every buffer loop, so
     * a cancel takes effect within one 8 KiB chunk.
     */
    private val cancelledTasks = ConcurrentHashMap.newKeySet<String>()
    /**
     * Open connections by taskId, so cancel() can disconnect one and unblock a read that would
     * otherwise wait up to READ_TIMEOUT_MS.
     */
    private val activeConnections = ConcurrentHashMap<String, HttpURLConnection>()

    /**
     * listFiles() returns null when the ready folder does not exist yet, so the chain then does
     * nothing; per-file delete errors are swallowed.
     */
    init {
        // Remove exported files left over from earlier sessions
        File(context.cacheDir, "download-ready")
            .listFiles()
            ?.filter { System.currentTimeMillis() - it.lastModified() > READY_FILE_MAX_AGE_MS }
            ?.forEach { stale -> runCatching { stale.delete() } }
    }

    override fun cancel(taskId: String) {
        cancelledTasks.add(taskId)
        // The disconnect makes a blocked read throw an ordinary exception; download's generic
        // catch sees the flag and turns that into a CancellationException instead of a Failed
        // result.
        activeConnections.remove(taskId)?.disconnect()
    }

    private suspend fun copyStream(input: InputStream, output: OutputStream, taskId: String) {
        val buffer = ByteArray(8 * 1024)
        while (true) {
            ensureTaskActive(taskId)
            val read = input.read(buffer)
            if (read == -1) break
            output.write(buffer, 0, read)
        }
        // Checked once more after end of stream, so a cancel during the last write still aborts
        // before the caller uses the output.
        ensureTaskActive(taskId)
    }

    override fun download(request: DownloadRequest): Flow<DownloadProgress> = flow {
        // A flag left by a cancel() that ran while no download of this taskId was active is dropped.
        cancelledTasks.remove(request.taskId)
        emit(DownloadProgress.Downloading(0))

        // Only the part after the last slash is kept, so "clips/a.mp4" becomes "a.mp4", while
        // "clips/" is blank and falls back to the default name.
        val requestedName = request.fileName.substringAfterLast('/').ifBlank { "jalderel-video.mp4" }
        val safeName = requestedName
        // The taskId in the name keeps concurrent downloads from writing to the same cache file.
        val tempFile = File(context.cacheDir, "dl_temp_${request.taskId}_$safeName")
        var watermarkedFile: File? = null
        var connection: HttpURLConnection? = null

        try {
            ensureTaskActive(request.taskId)
            connection = (URL(request.url).openConnection() as? HttpURLConnection)
                ?: throw IllegalArgumentException("Only HTTP(S) video URLs are supported")
            connection.connectTimeout = CONNECTION_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            activeConnections[request.taskId] = connection
            ensureTaskActive(request.taskId)

            // Returns -1 when the server sends no length; then no transfer progress is emitted
            // until 85.
            val totalBytes = connection.contentLengthLong
            connection.inputStream.use { input ->
                tempFile.outputStream().use { output ->
                    var downloadedBytes = 0L
                    val buffer = ByteArray(8 * 1024)

                    while (true) {
                        ensureTaskActive(request.taskId)
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        downloadedBytes += read

                        // The transfer itself covers progress 0..80
                        if (totalBytes > 0) {
                            // Scales bytes to 0..80, e.g. 500,000 of 1,000,000 bytes gives 500,000
                            // * 80 / 1,000,000 = 40.
                            emit(DownloadProgress.Downloading(((downloadedBytes * 80) / totalBytes).toInt()))
                        }
                    }
                }
            }

            emit(DownloadProgress.Downloading(85))
            ensureTaskActive(request.taskId)
            // Falls back to the plain download when watermarking fails
            val fileToSave = if (request.addWatermark) {
                // A failed generation yields a failure result, so getOrNull() gives null and the
                // unwatermarked tempFile is saved instead.
                val watermarkCopy = WatermarkGenerator.generateWatermark(context, tempFile.absolutePath)
                watermarkedFile = watermarkCopy.getOrNull()?.let(::File)
                watermarkedFile ?: tempFile
            } else {
                tempFile
            }

            ensureTaskActive(request.taskId)
            emit(DownloadProgress.Downloading(95))
            val localUri = when (request.destination) {
                DownloadDestination.GALLERY -> saveToGallery(fileToSave, safeName, request.taskId)
                DownloadDestination.FILES -> saveForFileExport(fileToSave, safeName, request.taskId)
            }

            tempFile.delete()
            // The watermarked copy is removed unless the path returned by the save step is that
            // same file.
            if (watermarkedFile != null && watermarkedFile.absolutePath != localUri) {
                watermarkedFile.delete()
            }
            ensureTaskActive(request.taskId)
            emit(DownloadProgress.Completed(localUri))
        } catch (error: CancellationException) {
            tempFile.delete()
            watermarkedFile?.delete()
            throw error
        } catch (e: Exception) {
            tempFile.delete()
            watermarkedFile?.delete()
            // A cancel that surfaced as an I/O error from the disconnected stream is reported as
            // cancellation, not failure.
            if (cancelledTasks.contains(request.taskId) || !currentCoroutineContext().isActive) {
                throw CancellationException("Download cancelled")
            }
            logger.log("Download failed: ${e.message}", e)
            emit(DownloadProgress.Failed(e.message ?: "Download failed"))
        } finally {
            connection?.let {
                // The two-argument remove only drops the entry while it still maps to this
                // connection, leaving any other connection registered under the same taskId in
                // place.
                activeConnections.remove(request.taskId, it)
                it.disconnect()
            }
            cancelledTasks.remove(request.taskId)
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun saveToGallery(tempFile: File, safeName: String, taskId: String): String {
        val dateTaken = System.currentTimeMillis()
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, safeName)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.DATE_TAKEN, dateTaken)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Jalderel")
                // On Android 10 and later the entry stays pending, hidden from other apps, until
                // the copy completes.
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }

        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw Exception("Failed to create media entry")

        try {
            val output = resolver.openOutputStream(uri)
                ?: throw Exception("openOutputStream returned null for $uri")
            output.use { tempFile.inputStream().use { input -> copyStream(input, it, taskId) } }
            ensureTaskActive(taskId)
            // Make the finished entry visible to other apps
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            return uri.toString()
        } catch (error: Exception) {
            // Removes the half-written media row; a failure of that delete is ignored so the
            // original error is the one rethrown.
            runCatching { resolver.delete(uri, null, null) }
            throw error
        }
    }

    private suspend fun saveForFileExport(tempFile: File, safeName: String, taskId: String): String {
        // Files here are served for export and pruned by the init block once older than
        // READY_FILE_MAX_AGE_MS.
        val readyDir = File(context.cacheDir, "download-ready").apply { mkdirs() }
        val readyFile = File(readyDir, "${taskId}_$safeName")
        // Clears a file left under the same task and name so the copy starts from an empty file.
        runCatching { readyFile.delete() }
        return try {
            tempFile.inputStream().use { input ->
                readyFile.outputStream().use { output ->
                    copyStream(input, output, taskId)
                }
            }
            readyFile.absolutePath
        } catch (error: Exception) {
            readyFile.delete()
            throw error
        }
    }

    /**
     * Covers both ways of stopping: cancellation of the collecting coroutine and an explicit
     * cancel(taskId).
     */
    private suspend fun ensureTaskActive(taskId: String) {
        currentCoroutineContext().ensureActive()
        if (cancelledTasks.contains(taskId)) {
            throw CancellationException("Download cancelled")
        }
    }

    private companion object {
        const val CONNECTION_TIMEOUT_MS = 20_000
        const val READ_TIMEOUT_MS = 30_000
        /**
         * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
         */
        const val READY_FILE_MAX_AGE_MS = 24L * 60 * 60 * 1000
    }
}
