package com.jalderel.ai.feature.create.briviren

import android.content.Context
import android.net.Uri
import com.jalderel.ai.spec.briviren.BriviRenImageInput
import com.jalderel.ai.spec.upload.UploadService
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BriviRenImageUploader(
    internal val context: Context,
    internal val uploadService: UploadService,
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

    // Local images go up through the upload service under the given key prefix.
    private suspend fun uploadToR2(input: BriviRenImageInput, path: String): String =
        PhotoUploadCoroutine.upload(this, input, path)
}
