/*
 * Copies a picked image URI into a per-task cache folder, detects its real format from the file
 * contents, and stages it for upload. JPEG and PNG are test-decoded and then copied under a new
 * name, while HEIC goes through JPEG conversion. Any failure deletes the folder and surfaces as a
 * FastReferenceImageException, except cancellation, which is rethrown unchanged.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun CharacterImageStager.importReferenceImage(
    taskId: String,
    uri: Uri,
): StagedFastReferenceImage {
    val dir = File(cacheDir, taskId).apply { mkdirs() }
    return runCatching {
        val displayName = uri.queryDisplayName()
        // Raw bytes land in a fixed-name file first, so the format can be sniffed before a real
        // file name is chosen.
        val source = File(dir, "source.bin")
        (
            context.contentResolver.openInputStream(uri)
                ?: throw FastReferenceImageException(failure = FastReferenceFailureReason.FILE_UNAVAILABLE, cause = null)
            )
            .use { ins -> source.outputStream().buffered().use { out -> ins.copyTo(out) } }
        // Checks for cancellation after the possibly slow copy and before decoding starts.
        currentCoroutineContext().ensureActive()
        val format = source.detectFormat()
            ?: throw FastReferenceImageException(failure = FastReferenceFailureReason.INVALID_IMAGE, cause = null)
        val staged = when (format) {
            DetectedImageFormat.Jpeg, DetectedImageFormat.Png -> {
                val decodeError = runCatching {
                    // A full decode proves the file is a readable image, and the bitmap is
                    // recycled at once because only success matters. On P and newer, the decoder
                    // is set to a software allocator.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ImageDecoder.decodeBitmap(ImageDecoder.createSource(source)) { decoder, _, _ ->
                            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                        }
                    } else {
                        android.graphics.BitmapFactory.decodeFile(source.absolutePath)
                    }
                }.fold(
                    onSuccess = { bitmap ->
                        bitmap ?: throw FastReferenceImageException(failure = FastReferenceFailureReason.INVALID_IMAGE, cause = null)
                        bitmap.recycle()
                        null
                    },
                    onFailure = { error -> error },
                )
                // Decoder exceptions are wrapped as INVALID_IMAGE here; a null bitmap gets the
                // same reason from the throw in onSuccess, which runs outside the inner
                // runCatching.
                decodeError?.let { throw FastReferenceImageException(failure = FastReferenceFailureReason.INVALID_IMAGE, cause = it) }
                val targetName = displayName.buildJpegFileName(fallbackExt = format.extension)
                val target = File(dir, targetName)
                source.copyTo(target)
                StagedFastReferenceImage(
                    taskId = dir.name,
                    file = target,
                    fileName = targetName,
                    contentType = format.contentType,
                )
            }
            DetectedImageFormat.Heic -> source
                .convertToJpeg(displayName, dir)
        }
        // The limit is checked on the staged output rather than the source, so a HEIC file is
        // measured after conversion; a file of 10,485,761 bytes or more fails.
        currentCoroutineContext().ensureActive()
        // 10 MiB size limit
        if (staged.file.length() > 10L * 1024 * 1024) {
            throw FastReferenceImageException(failure = FastReferenceFailureReason.TOO_LARGE, cause = null)
        }
        staged
    }.getOrElse { throwable: Throwable ->
        dir.deleteRecursively()
        // Any other error, such as an I/O fault during the copy, becomes FILE_UNAVAILABLE.
        when (throwable) {
            is CancellationException -> throw throwable
            is FastReferenceImageException -> throw throwable
            else -> throw FastReferenceImageException(
                failure = FastReferenceFailureReason.FILE_UNAVAILABLE,
                cause = throwable,
            )
        }
    }
}
