/*
 * Uploads one local photo and returns its remote URL. The content URI is first copied into a cache
 * file, which is sent under a key built from the prefix and the current time. The call then
 * suspends until the upload flow emits its first finished progress. On Completed it returns the
 * URL; on Failed, or when the URI cannot be opened, it throws. The temporary file is deleted in
 * every case.
 */
package com.jalderel.ai.feature.create.briviren

import android.net.Uri
import com.jalderel.ai.spec.briviren.BriviRenImageInput
import com.jalderel.ai.spec.upload.UploadProgress
import com.jalderel.ai.spec.upload.UploadRequest
import java.io.File
import kotlinx.coroutines.flow.first

internal object PhotoUploadCoroutine {
    suspend fun upload(
        uploader: BriviRenImageUploader,
        image: BriviRenImageInput,
        keyPrefix: String
    ): String {
        val sourceUri = Uri.parse(image.localUri)
        // Only PNG and WebP keep their own extension; any other or missing MIME type is treated as
        // jpg.
        val extension = when (image.mimeType?.lowercase()) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> "jpg"
        }
        val tempFile = File(uploader.context.cacheDir, "photo-karaoke-${System.currentTimeMillis()}-$extension")
        try {
            checkNotNull(uploader.context.contentResolver.openInputStream(sourceUri)) { "Unable to read photo" }.use { input ->
                tempFile.outputStream().use { output -> input.copyTo(output) }
            }
            // Trailing slashes are stripped so the key has exactly one separator, e.g. "photos//"
            // becomes "photos/<millis>.png".
            val key = "${keyPrefix.trimEnd('/')}/${System.currentTimeMillis()}.$extension"
            // first suspends until a Completed or Failed value arrives, and it throws if the flow
            // ends without one.
            val progress = uploader.uploadService.upload(
                UploadRequest(
                    filePath = tempFile.absolutePath,
                    fileKey = key,
                    contentType = image.mimeType ?: "image/jpeg"
                )
            ).first { progress -> UploadDoneCoroutine(progress) }
            return when (progress) {
                is UploadProgress.Completed -> progress.url
                is UploadProgress.Failed -> error(progress.error.toString())
                else -> error("Photo upload did not finish")
            }
        } finally {
            tempFile.delete()
        }
    }
}
