/*
 * Copies an image picked by content URI into a per-task folder under the app cache, checks its
 * type from the leading bytes, and proves it decodes before handing back a
 * StagedFastReferenceImage. PNG and JPEG files keep their bytes and get the matching suffix, while
 * HEIC/HEIF files are decoded and re-encoded as JPEG. Each task owns the folder named by its
 * taskId, and deleteTaskFile removes that folder once the caller is done. Every rejection surfaces
 * as a FastReferenceImageException carrying a reason.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CharacterImageStager(internal val context: Context) {
    internal val cacheDir: File = File(context.cacheDir, "fast-reference-uploads")

    init {
        // Each new instance deletes every entry already in the staging folder, whichever task
        // wrote it.
        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Runs on the IO dispatcher because it copies, reads and decodes files. The stream is first
     * copied to source.tmp so that every format check reads a local file rather than the provider
     * stream.
     */
    suspend fun stageImage(uri: Uri, taskId: String): StagedFastReferenceImage =
        withContext(Dispatchers.IO) {
            val taskDir = File(cacheDir, taskId)
            taskDir.mkdirs()
            val displayName = queryDisplayName(uri)
            val tempFile = File(taskDir, "source.tmp")
            try {
                // A null stream from the resolver counts as an invalid image, and so does any
                // error while copying.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                } ?: throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, null)
            } catch (e: FastReferenceImageException) {
                // Rethrown unchanged so the null-stream case is not wrapped a second time by the
                // catch below.
                throw e
            } catch (e: Throwable) {
                throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, e)
            }

            val rawFormat =
                detectFormat(tempFile)
                    ?: throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, null)
            // HEIC/HEIF returns the converted JPEG's result; source.tmp stays in the task folder
            // until deleteTaskFile removes it.
            if (rawFormat == FastReferenceImageFormat.HEIC_HEIF) {
                return@withContext convertToJpeg(tempFile, displayName, taskDir)
            }

            // For example, "holiday.png" detected as PNG keeps the base "holiday" and gets the PNG
            // suffix.
            val fileName = buildFileName(displayName, rawFormat.suffix)
            val finalFile = File(taskDir, fileName)
            // renameTo can return false, and the copy-then-delete fallback still leaves the bytes
            // under the final name.
            if (!tempFile.renameTo(finalFile)) {
                tempFile.copyTo(finalFile, overwrite = true)
                tempFile.delete()
            }
            // The header is read again after the move, so a file whose leading bytes no longer
            // match is rejected.
            if (detectFormat(finalFile) != rawFormat) {
                throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, null)
            }
            val bitmap =
                try {
                    // The decode only proves the whole file is readable. ImageDecoder is used from
                    // API 28 on, and BitmapFactory before that, which signals failure by returning
                    // null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val source = ImageDecoder.createSource(finalFile)
                        ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                        }
                    } else {
                        BitmapFactory.decodeFile(finalFile.absolutePath)
                    }
                } catch (t: Throwable) {
                    throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, t)
                } ?: throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, null)
            // The bitmap is not kept, so it is freed at once.
            bitmap.recycle()
            StagedFastReferenceImage(taskId, finalFile, fileName, rawFormat.mimeType)
        }

    /**
     * Decodes the HEIC/HEIF source, writes it as JPEG at quality 90 in the same task folder, then
     * checks the header and decodes the JPEG again. Errors here carry CONVERSION_FAILED rather
     * than INVALID_IMAGE.
     */
    private fun convertToJpeg(source: File, displayName: String, taskDir: File): StagedFastReferenceImage {
        val sourceBitmap =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(source)) { decoder, _, _ ->
                        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                    }
                } else {
                    BitmapFactory.decodeFile(source.absolutePath)
                }
            } catch (t: Throwable) {
                throw FastReferenceImageException(FastReferenceFailureReason.CONVERSION_FAILED, t)
            } ?: throw FastReferenceImageException(FastReferenceFailureReason.CONVERSION_FAILED, null)
        val jpegFile = File(taskDir, buildFileName(displayName, FastReferenceImageFormat.JPEG.suffix))
        try {
            jpegFile.outputStream().use { output ->
                val encoded = sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
                if (!encoded) {
                    throw FastReferenceImageException(FastReferenceFailureReason.CONVERSION_FAILED, null)
                }
            }
        } catch (e: FastReferenceImageException) {
            // Both catch branches recycle the source bitmap before throwing, and the success path
            // recycles it right after the block.
            sourceBitmap.recycle()
            throw e
        } catch (t: Throwable) {
            sourceBitmap.recycle()
            throw FastReferenceImageException(FastReferenceFailureReason.CONVERSION_FAILED, t)
        }
        sourceBitmap.recycle()
        if (detectFormat(jpegFile) != FastReferenceImageFormat.JPEG) {
            throw FastReferenceImageException(FastReferenceFailureReason.CONVERSION_FAILED, null)
        }
        // The written JPEG must decode again, else the conversion counts as failed.
        try {
            val bitmap =
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ImageDecoder.decodeBitmap(ImageDecoder.createSource(jpegFile)) { decoder, _, _ ->
                            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                        }
                    } else {
                        BitmapFactory.decodeFile(jpegFile.absolutePath)
                    }
                } catch (t: Throwable) {
                    // The INVALID_IMAGE thrown here is caught just below and rewrapped, so callers
                    // see only CONVERSION_FAILED from this check.
                    throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, t)
                } ?: throw FastReferenceImageException(FastReferenceFailureReason.INVALID_IMAGE, null)
            bitmap.recycle()
        } catch (e: FastReferenceImageException) {
            throw FastReferenceImageException(FastReferenceFailureReason.CONVERSION_FAILED, e)
        }
        // The task id is read back from the folder name, which stageImage built from its taskId.
        return StagedFastReferenceImage(
            taskId = taskDir.name,
            file = jpegFile,
            fileName = jpegFile.name,
            contentType = FastReferenceImageFormat.JPEG.mimeType,
        )
    }

    /**
     * The text after the last dot is dropped: "a.tar.gz" gives "a.tar", and "scan" stays "scan". A
     * name like ".png" leaves a blank base, which becomes "image".
     */
    private fun buildFileName(displayName: String, outputSuffix: String): String {
        val baseName = displayName.substringBeforeLast('.', missingDelimiterValue = displayName)
        val safeBase = baseName.ifBlank { "image" }
        return safeBase + outputSuffix
    }

    /**
     * Reads at most the first 16 bytes. byte() yields -1 past what was read, so a short file, or
     * an empty one where read returns -1, matches no pattern and gives null.
     */
    private fun detectFormat(file: File): FastReferenceImageFormat? {
        val header = ByteArray(16)
        val length = BufferedInputStream(FileInputStream(file)).use { it.read(header) }
        fun byte(index: Int): Int = if (index < length) header[index].toInt() and 0xff else -1

        // The eight-byte PNG signature.
        if (
            byte(0) == 0x89 &&
            byte(1) == 0x50 &&
            byte(2) == 0x4e &&
            byte(3) == 0x47 &&
            byte(4) == 0x0d &&
            byte(5) == 0x0a &&
            byte(6) == 0x1a &&
            byte(7) == 0x0a
        ) {
            return FastReferenceImageFormat.PNG
        }
        // The JPEG start-of-image marker followed by the first byte of the next marker.
        if (byte(0) == 0xff && byte(1) == 0xd8 && byte(2) == 0xff) return FastReferenceImageFormat.JPEG
        // ISO base media layout: bytes 4 to 7 hold the box type and bytes 8 to 11 the major brand.
        // The file counts as HEIC/HEIF only when the box is ftyp and the brand is in heifBrands.
        if (length >= 12) {
            val boxType = String(header.copyOfRange(4, 8), Charsets.US_ASCII)
            val brand = String(header.copyOfRange(8, 12), Charsets.US_ASCII)
            if (boxType == "ftyp" && brand in heifBrands) return FastReferenceImageFormat.HEIC_HEIF
        }
        return null
    }

    /**
     * A query failure, missing row or null value all fall back to an empty name. File(...).name
     * drops any directory part, so "dir/cat.png" becomes "cat.png", and a blank result becomes
     * "image".
     */
    private fun queryDisplayName(uri: Uri): String {
        val displayName = runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (!cursor.moveToFirst()) return@use null

                    val index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    cursor.getString(index)
                }
        }.getOrNull().orEmpty()
        return File(displayName).name.ifBlank { "image" }
    }

    /**
     * Removes one task's folder and everything in it. The uploader calls this from its finally
     * block, so it runs whether staging succeeded or not.
     */
    fun deleteTaskFile(taskId: String) {
        File(cacheDir, taskId).deleteRecursively()
    }

    private companion object {
        /**
         * Major brands accepted as HEIC/HEIF; any other ftyp brand makes detectFormat return null.
         */
        val heifBrands =
            setOf("heic", "heix", "hevc", "hevx", "heim", "heis", "hevm", "hevs", "mif1", "msf1")
    }
}
