package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.dto.UploadSignItemDto
import com.jalderel.ai.network.api.dto.UploadSignItemReqDto
import com.jalderel.ai.network.api.dto.UploadSignReqDto
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The signed upload the Fast music and reference uploads share: one signed item for [key], then a PUT of
 * the local file to its signURL; the file is then read at finalStaticUrl.
 */
internal suspend fun signUpload(uploadApi: UploadApi, key: String, fileName: String): UploadSignItemDto =
    uploadApi.genUploadSignUrl(UploadSignReqDto(reqList = listOf(UploadSignItemReqDto(key = key, fileName = fileName))))
        .requireData().firstOrNull()
        ?.takeIf { it.signURL.isNotBlank() && it.finalStaticUrl.isNotBlank() }
        ?: throw AppError.Server("FAST_UPLOAD_SIGN", "Upload signing returned no URL")

/** For example "fast/music/<millis>_<12 hex chars>.mp3"; a name without an extension ends in "bin". */
internal fun uploadKey(folder: String, fileName: String): String {
    val extension = fileName.substringAfterLast('.', "").lowercase().replace(Regex("[^a-z0-9]"), "").ifBlank { "bin" }
    return "$folder/${System.currentTimeMillis()}_${UUID.randomUUID().toString().replace("-", "").take(12)}.$extension"
}

/**
 * PUTs [file] to [url], reporting 0 to 99 percent while the body is written (100 is the caller's, after
 * the response). The call is kept under [taskId] in [calls] while it runs, so a cancel can stop it.
 */
internal suspend fun putSignedFile(
    client: OkHttpClient,
    calls: ConcurrentHashMap<String, Call>,
    taskId: String,
    file: File,
    contentType: String,
    url: String,
    onProgress: (Int) -> Unit,
) {
    if (!file.isFile) throw AppError.Server("FAST_UPLOAD_FILE", "The selected file is no longer available", canRetry = false)
    var lastPercent = -1
    val body = ChatAttachmentProgressRequestBody(file.asRequestBody(contentType.toMediaType())) { written, total ->
        val percent = if (total <= 0L) 0 else ((written * 99L) / total).toInt().coerceIn(0, 99)
        if (percent != lastPercent) {
            lastPercent = percent
            onProgress(percent)
        }
    }
    val call = client.newCall(Request.Builder().url(url).header("Content-Type", contentType).put(body).build())
    calls[taskId] = call
    try {
        withContext(Dispatchers.IO) { call.execute() }.use { response ->
            if (!response.isSuccessful) throw AppError.Server("FAST_UPLOAD_PUT_${response.code}", "Upload failed. Try again.")
        }
    } finally {
        calls.remove(taskId, call)
    }
}

/** A network failure is retryable; an AppError keeps its code and retry flag. */
internal fun <T> Throwable.toUploadFailure(failed: (code: String, message: String, retryable: Boolean) -> T): T {
    val appError = this as? AppError
    return when {
        this is IOException -> failed("NET_001", "Upload: ${message ?: "network error"}", true)
        appError != null -> failed(appError.code, appError.message ?: "Upload failed. Try again.", appError.canRetry)
        else -> failed("FAST_UPLOAD_UNKNOWN", message ?: "Upload failed. Try again.", true)
    }
}
