/*
 * Copies an audio source into a local cache file so waveform work can read it from disk.
 * loadSource dispatches on the location's URI scheme. Plain paths, file URIs and content URIs
 * stream through writeStreamToCache on the IO dispatcher, while http and https download through
 * OkHttp into a StatusBinding callback. Each path writes a .part file in cacheDir under the same
 * size limit, deletes that file on failure, and then moves it onto targetFile.
 */
package com.jalderel.ai.util.media.waveform

import android.content.Context
import android.net.Uri
import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import com.jalderel.ai.spec.fast.waveform.AudioWaveformSource
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class AudioSourceCache(
    context: Context,
    private val cacheDir: File,
    private val httpClient: OkHttpClient,
) {
    internal val contentResolver = context.contentResolver

    /**
     * Returns targetFile once the copy is in place; cacheKey only names the temporary part file.
     */
    suspend fun loadSource(
        source: AudioWaveformSource,
        cacheKey: String,
        targetFile: File,
    ): File {
        // A bare path such as /storage/a.mp3 parses with no scheme and is copied as a local file;
        // lowercasing the scheme lets HTTPS and https match alike.
        val uri = Uri.parse(source.location)
        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            null, "" -> FileCopyTask(File(source.location), cacheKey, targetFile).run()
            "content" -> ContentUriCopyTask(uri, cacheKey, targetFile).run()
            "file" -> FileCopyTask(File(uri.path ?: throw AudioWaveformException(AudioWaveformErrorCode.INVALID_SOURCE, "Audio file URI has no path")), cacheKey, targetFile).run()
            "http", "https" -> downloadRemoteSource(source.location, cacheKey, targetFile)
            else -> throw AudioWaveformException(AudioWaveformErrorCode.INVALID_SOURCE, "Unsupported audio source scheme")
        }
    }

    /**
     * Suspends until the callback resumes with targetFile or an error.
     */
    private suspend fun downloadRemoteSource(url: String, cacheKey: String, targetFile: File): File {
        if (!cacheDir.isDirectory && !cacheDir.mkdirs()) throw AudioWaveformException(AudioWaveformErrorCode.CACHE_IO, "Unable to create audio waveform source cache")
        val partFile = createPartFile(cacheKey)
        // The part file already exists here, so a malformed URL must delete it before failing with
        // INVALID_SOURCE.
        val request = try {
            Request.Builder().url(url).get().build()
        } catch (throwable: IllegalArgumentException) {
            partFile.delete()
            throw AudioWaveformException(AudioWaveformErrorCode.INVALID_SOURCE, "Remote audio source URL is invalid", throwable)
        }
        // Cancelling the waiting coroutine cancels the call and deletes the part file. The
        // callback runs on an OkHttp thread, so it watches continuation.isActive instead of a
        // coroutine context.
        return suspendCancellableCoroutine { continuation ->
            val call = httpClient.newCall(request)
            continuation.invokeOnCancellation { call.cancel(); partFile.delete() }
            call.enqueue(RemoteSourceDownloadTask(partFile, continuation, targetFile).callback)
        }
    }

    /**
     * Closes the given stream via use; the directory is created first because createTempFile needs
     * it to exist.
     */
    internal suspend fun writeStreamToCache(stream: InputStream, cacheKey: String, targetFile: File) {
        if (!cacheDir.isDirectory && !cacheDir.mkdirs()) throw AudioWaveformException(AudioWaveformErrorCode.CACHE_IO, "Unable to create audio waveform source cache")
        // Copy into a temporary ".part" file first, then move it into place.
        val tempFile = createPartFile(cacheKey)
        try {
            stream.use {
                BufferedOutputStream(FileOutputStream(tempFile)).use { output ->
                    val copyBuffer = ByteArray(32_768)
                    var copiedBytes = 0L
                    while (true) {
                        // Checked before every read so that cancellation stops a long copy within
                        // one 32 KiB chunk.
                        currentCoroutineContext().ensureActive()
                        val bytesRead = stream.read(copyBuffer)
                        if (bytesRead < 0) break
                        output.write(copyBuffer, 0, bytesRead)
                        copiedBytes += bytesRead
                        // Checked after each write: the chunk that pushes the total past
                        // 268,435,456 bytes raises SOURCE_TOO_LARGE, and the catch below deletes
                        // the part file.
                        checkSizeLimit(copiedBytes)
                    }
                }
            }
            currentCoroutineContext().ensureActive()
            moveFileAtomically(tempFile, targetFile)
        } catch (cancellation: CancellationException) {
            tempFile.delete()
            throw cancellation
        } catch (error: AudioWaveformException) {
            tempFile.delete()
            throw error
        } catch (error: Exception) {
            tempFile.delete()
            throw AudioWaveformException(AudioWaveformErrorCode.SOURCE_UNAVAILABLE, "Unable to cache audio source", error)
        }
    }

    /**
     * Names take the form cacheKey-random.part, which lets the cleanup functions find part files
     * by cache key with contains.
     */
    private fun createPartFile(cacheKey: String): File = try {
        File.createTempFile("$cacheKey-", ".part", cacheDir)
    } catch (error: IOException) {
        throw AudioWaveformException(AudioWaveformErrorCode.CACHE_IO, "Unable to create audio source cache file", error)
    }

    private fun checkSizeLimit(copiedBytes: Long) {
        // 256 MiB
        if (copiedBytes > 268_435_456L) {
            throw AudioWaveformException(AudioWaveformErrorCode.SOURCE_TOO_LARGE, "Audio source exceeds the local waveform limit")
        }
    }

    /**
     * Falls back to a plain replacing move when the file system cannot rename atomically; an
     * existing targetFile is overwritten either way.
     */
    private fun moveFileAtomically(sourceFile: File, targetFile: File) {
        try {
            Files.move(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } catch (ignored: AtomicMoveNotSupportedException) {
            Files.move(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * The source file is opened outside writeStreamToCache, so a missing file throws the stream's
     * own exception rather than AudioWaveformException.
     */
    private inner class FileCopyTask(
        private val sourceFile: File,
        private val cacheKey: String,
        private val targetFile: File,
    ) {
        suspend fun run(): File = withContext(Dispatchers.IO) {
            sourceFile.inputStream().use { input ->
                writeStreamToCache(input, cacheKey, targetFile)
            }
            targetFile
        }
    }

    private inner class ContentUriCopyTask(
        private val sourceUri: Uri,
        private val cacheKey: String,
        private val targetFile: File,
    ) {
        /**
         * A null stream from the resolver becomes SOURCE_UNAVAILABLE before any part file is
         * created.
         */
        suspend fun run(): File = withContext(Dispatchers.IO) {
            val input = contentResolver.openInputStream(sourceUri) ?: throw AudioWaveformException(
                AudioWaveformErrorCode.SOURCE_UNAVAILABLE,
                "Unable to open the selected audio source",
            )
            input.use { stream ->
                writeStreamToCache(stream, cacheKey, targetFile)
            }
            targetFile
        }
    }

    private inner class RemoteSourceDownloadTask(
        partFile: File,
        continuation: CancellableContinuation<File>,
        targetFile: File,
    ) {
        val callback = StatusBinding(partFile, continuation, targetFile)

        inner class StatusBinding(
            private val partFile: File,
            private val continuation: CancellableContinuation<File>,
            private val targetFile: File,
        ) : Callback {
            // A cancelled call passes its IOException on as is; other network failures become
            // SOURCE_UNAVAILABLE.
            override fun onFailure(call: Call, e: IOException) {
                partFile.delete()
                continuation.resumeWithException(
                    if (call.isCanceled()) e else AudioWaveformException(AudioWaveformErrorCode.SOURCE_UNAVAILABLE, "Unable to download the selected audio source", e),
                )
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body
                    // Any status outside 2xx, or a missing body, fails before anything is written;
                    // the early return still closes the response through use.
                    if (!it.isSuccessful || body == null) {
                        partFile.delete()
                        continuation.resumeWithException(AudioWaveformException(AudioWaveformErrorCode.SOURCE_UNAVAILABLE, "Audio source download failed"))
                        return
                    }
                    try {
                        val input = body.byteStream()
                        BufferedOutputStream(FileOutputStream(partFile)).use { output ->
                            val copyBuffer = ByteArray(32_768)
                            var copiedBytes = 0L
                            while (true) {
                                // Throwing here sends the copy to the catch below, which deletes
                                // the part file.
                                if (!continuation.isActive) throw CancellationException()
                                val bytesRead = input.read(copyBuffer)
                                if (bytesRead < 0) break
                                output.write(copyBuffer, 0, bytesRead)
                                copiedBytes += bytesRead
                                checkSizeLimit(copiedBytes)
                            }
                        }
                        // Rechecked so that a cancellation during the last read keeps the file
                        // from moving into place.
                        if (!continuation.isActive) throw CancellationException()
                        moveFileAtomically(partFile, targetFile)
                        continuation.resume(targetFile)
                    } catch (throwable: Throwable) {
                        partFile.delete()
                        continuation.resumeWithException(throwable)
                    }
                }
            }
        }
    }
}
