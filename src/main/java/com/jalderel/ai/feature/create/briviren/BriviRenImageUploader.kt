package com.jalderel.ai.feature.create.briviren

import android.content.Context
import android.net.Uri
import com.jalderel.ai.spec.briviren.BriviRenImageInput
import com.jalderel.ai.spec.upload.UploadService
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BriviRenImageUploader(
    private val context: Context,
    private val uploadService: UploadService,
) {
    // Reuses an existing http(s) URL when there is one, otherwise uploads the local image.
    suspend fun uploadImage(input: BriviRenImageInput, path: String): Result<String> = runCatching {
        // remoteUrl wins over localUri; the "http" prefix check also accepts https, and anything
        // else falls through to an upload.
        input.remoteUrl?.takeIf { it.startsWith("http") }
            ?: input.localUri.takeIf { it.startsWith("http") }
            ?: withContext(Dispatchers.IO) {
                uploadToR2(input, path)
            }
    }

    suspend fun uploadImages(inputs: List<BriviRenImageInput>): Result<List<String>> = runCatching {
        // Uploads run one at a time; the first failure fails the whole Result, while images
        // already uploaded stay uploaded.
        inputs.map { input ->
            input.remoteUrl?.takeIf { it.startsWith("http") }
                ?: input.localUri.takeIf { it.startsWith("http") }
                ?: withContext(Dispatchers.IO) {
                    uploadToR2(input, "agent/photo-karaoke")
                }
        }
    }

    private suspend fun uploadToR2(input: BriviRenImageInput, path: String): String {
        val uri = Uri.parse(input.localUri)
        val cr = context.contentResolver
        val mimeType = cr.getType(uri) ?: "image/jpeg"
        // Substring match, so "image/png" gives "png"; any unmatched type, including the jpeg
        // fallback, gets "jpg".
        val ext = when {
            mimeType.contains("png") -> "png"
            mimeType.contains("gif") -> "gif"
            mimeType.contains("webp") -> "webp"
            else -> "jpg"
        }
        val stream = cr.openInputStream(uri)
            ?: throw IllegalArgumentException("Cannot open: ${input.localUri}")
        val bytes = stream.readBytes()
        val fileName = "${UUID.randomUUID()}.$ext"

        // A blank resolver type is sent to the presign call as null.
        val uploadData = uploadService.getPresignedUploadUrl(path, fileName, mimeType.ifBlank { null }).getOrThrow()
        uploadService.uploadToPresignedUrl(uploadData.uploadUrl, bytes, mimeType).getOrThrow()
        return uploadData.publicUrl
    }
}
