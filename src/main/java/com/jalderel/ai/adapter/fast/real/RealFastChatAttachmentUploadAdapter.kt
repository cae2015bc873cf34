/*
 * Uploads a local chat attachment to a presigned URL and returns the HTTPS address the backend
 * will read it from. The request is validated, the file is checked against its declared size, and
 * signing is tried through UploadApi first, then through FastAgentApi if that fails. Both paths
 * end in the same streaming PUT with progress reporting. upload returns a Result, while
 * uploadWithProgress emits stage, progress, completion or failure events on Dispatchers.IO.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.dto.FastAgentMediaPresignRequestDto
import com.jalderel.ai.network.api.dto.UploadSignItemReqDto
import com.jalderel.ai.network.api.dto.UploadSignReqDto
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadEvent
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadResult
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadStage
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * The PUT goes through putHttpClient rather than the API clients, so signed URLs are sent as-is
 * with no extra interceptors from those clients.
 */
class RealFastChatAttachmentUploadAdapter(
    private val uploadApi: UploadApi,
    private val agentApi: FastAgentApi,
    private val putHttpClient: OkHttpClient = OkHttpClient(),
) : FastChatAttachmentUploadService {

    /**
     * Runs the same pipeline with no-op callbacks and hands the outcome to fastResult under the
     * given label.
     */
    override suspend fun upload(
        request: FastChatAttachmentUploadRequest,
    ): Result<FastChatAttachmentUploadResult> = fastResult("Fast Chat attachment upload") {
        uploadInternal(request, onStage = {}, onProgress = {})
    }

    override fun uploadWithProgress(
        request: FastChatAttachmentUploadRequest,
    ): Flow<FastChatAttachmentUploadEvent> = channelFlow {
        // Every error except cancellation becomes a single Failed event, so collectors see a
        // terminal event rather than an exception.
        runCatching {
            val result = uploadInternal(
                request = request,
                onStage = { stage -> send(FastChatAttachmentUploadEvent.StageChanged(stage)) },
                onProgress = { percent -> trySend(FastChatAttachmentUploadEvent.Progress(percent.coerceIn(0, 100))) },
            )
            // The PUT callback caps at 99, so 100 is sent only here, after the server response and
            // the finalizing stage.
            send(FastChatAttachmentUploadEvent.Progress(100))
            send(FastChatAttachmentUploadEvent.Completed(result))
        }.onFailure { error ->
            if (error is CancellationException) throw error
            send(error.toUploadFailure())
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun uploadInternal(
        request: FastChatAttachmentUploadRequest,
        onStage: suspend (FastChatAttachmentUploadStage) -> Unit,
        onProgress: (Int) -> Unit,
    ): FastChatAttachmentUploadResult {
        onStage(FastChatAttachmentUploadStage.VALIDATING)
        validate(request)
        // The file is checked before any signing request, and put checks it again because it may
        // change while signing is in progress.
        requireCurrentFile(request)
        val failures = mutableListOf<Throwable>()
        runCatching { uploadWithJalderelPresign(request, onStage, onProgress) }
            .onSuccess { return it }
            .onFailure {
                if (it is CancellationException) throw it
                // A missing or changed file would fail the second path the same way, so that error
                // skips the fallback.
                if ((it as? AppError)?.code == "FAST_CHAT_UPLOAD_FILE") throw it
                failures.add(it)
            }
        // Fall back to the agent signing endpoint when the storyboard upload fails.
        runCatching { uploadWithAgentPresign(request, onStage, onProgress) }
            .onSuccess { return it }
            .onFailure {
                if (it is CancellationException) throw it
                failures.add(it)
            }
        // Both earlier errors are attached as suppressed exceptions, so the cause of each failed
        // path stays visible.
        throw AppError.Server(
            "FAST_CHAT_UPLOAD_UNREADABLE",
            "Unable to upload this file as a backend-readable HTTPS URL. Try again.",
        ).apply {
            failures.forEach(::addSuppressed)
        }
    }

    private suspend fun uploadWithAgentPresign(
        request: FastChatAttachmentUploadRequest,
        onStage: suspend (FastChatAttachmentUploadStage) -> Unit,
        onProgress: (Int) -> Unit,
    ): FastChatAttachmentUploadResult {
        onStage(FastChatAttachmentUploadStage.REQUESTING_SIGN)
        val sign = agentApi.presignMedia(
            FastAgentMediaPresignRequestDto(
                filename = request.fileName,
                contentType = request.contentType,
                sizeBytes = request.sizeBytes.takeIf { it > 0L },
            ),
        )
        val uploadUrl = sign.uploadUrl.orEmpty().ifBlank {
            throw AppError.Server("FAST_CHAT_AGENT_SIGN", "Agent upload signing returned no URL")
        }
        val readUrl = sign.readUrl.orEmpty().ifBlank {
            throw AppError.Server(
                "FAST_CHAT_AGENT_SIGN",
                "Agent upload signing returned no asset URL",
            )
        }
        // Normalizes the agent's read URL against the upload URL before the HTTPS check, so the
        // check applies to the URL actually returned.
        val normalizedReadUrl = repairReadableMediaUrl(readUrl, uploadUrl)
        requireBackendReadableUrl(normalizedReadUrl)
        onStage(FastChatAttachmentUploadStage.UPLOADING)
        onProgress(0)
        put(request, uploadUrl, onProgress)
        onStage(FastChatAttachmentUploadStage.FINALIZING)
        return FastChatAttachmentUploadResult(
            attachmentId = request.attachmentId,
            assetId = sign.assetId,
            readUrl = normalizedReadUrl,
            usedAgentFallback = true,
        )
    }

    private suspend fun uploadWithJalderelPresign(
        request: FastChatAttachmentUploadRequest,
        onStage: suspend (FastChatAttachmentUploadStage) -> Unit,
        onProgress: (Int) -> Unit,
    ): FastChatAttachmentUploadResult {
        // The key is generated on the client and is also returned as assetId, so each attempt
        // signs a fresh, unique object name.
        val uploadKey = createStoryboardUploadKey(request)
        onStage(FastChatAttachmentUploadStage.REQUESTING_SIGN)
        val sign = uploadApi.genUploadSignUrl(
            UploadSignReqDto(
                reqList = listOf(
                    UploadSignItemReqDto(key = uploadKey, fileName = request.fileName),
                ),
            ),
        ).requireData().firstOrNull()
            ?: throw AppError.Server("FAST_CHAT_UPLOAD_SIGN", "Upload signing returned no item")
        val uploadUrl = sign.signURL.orEmpty().ifBlank {
            throw AppError.Server("FAST_CHAT_UPLOAD_SIGN", "Upload signing returned no URL")
        }
        val readableUrl = sign.finalStaticUrl.orEmpty().ifBlank {
            throw AppError.Server(
                "FAST_CHAT_UPLOAD_SIGN",
                "Upload signing returned no asset URL",
            )
        }
        // The read URL is checked before the PUT, so nothing is uploaded when the result would be
        // unusable.
        requireBackendReadableUrl(readableUrl)
        onStage(FastChatAttachmentUploadStage.UPLOADING)
        onProgress(0)
        put(request, uploadUrl, onProgress)
        onStage(FastChatAttachmentUploadStage.FINALIZING)
        return FastChatAttachmentUploadResult(
            attachmentId = request.attachmentId,
            assetId = uploadKey,
            readUrl = readableUrl,
            usedAgentFallback = false,
        )
    }

    private suspend fun put(
        request: FastChatAttachmentUploadRequest,
        url: String,
        onProgress: (Int) -> Unit,
    ) {
        val file = requireCurrentFile(request)
        val uploadUrl = url.toHttpUrlOrNull()
            ?: throw AppError.Server("FAST_CHAT_UPLOAD_SIGN", "Upload signing returned an invalid URL")
        var lastReportedPercent = -1
        // The file is streamed from disk rather than read into memory, and the wrapper counts
        // bytes as they are written.
        val body = file.asRequestBody(request.contentType.toMediaType())
            .let { delegate ->
                // Progress stays below 100 until the upload response has arrived.
                ChatAttachmentProgressRequestBody(delegate) { written, total ->
                    val percent = when {
                        // When the length is unknown, 0 is reported. Otherwise, 50 of 100 bytes
                        // gives 50×99/100 = 49.
                        total <= 0L -> 0
                        else -> ((written * 99L) / total).toInt().coerceIn(0, 99)
                    }
                    // Each percent is reported only once, even though writes arrive in many small
                    // chunks.
                    if (percent != lastReportedPercent) {
                        lastReportedPercent = percent
                        onProgress(percent)
                    }
                }
            }
        val httpRequest = Request.Builder().url(uploadUrl)
            .header("Content-Type", request.contentType)
            .put(body)
            .apply {
                // If the signature covers x-amz-acl, the request must carry that header or the
                // signed PUT will not match.
                if (uploadUrl.requiresPublicReadAcl()) {
                    header("x-amz-acl", "public-read")
                }
            }
            .build()
        // The response body is not read; use closes it, and any non-2xx status becomes an error
        // coded with that status.
        execute(putHttpClient.newCall(httpRequest)).use { response ->
            if (!response.isSuccessful) {
                throw AppError.Server(
                    "FAST_CHAT_UPLOAD_PUT_${response.code}",
                    "Upload failed. Try again.",
                )
            }
        }
    }

    private fun repairReadableMediaUrl(readUrl: String, uploadUrl: String): String {
        val read = readUrl.toHttpUrlOrNull() ?: return readUrl
        val upload = uploadUrl.toHttpUrlOrNull() ?: return readUrl
        val sameOrigin = read.scheme == upload.scheme &&
            read.host == upload.host &&
            read.port == upload.port
        return when {
            // Same path means the read URL only needs its query and fragment removed, which drops
            // any signing parameters.
            sameOrigin && upload.encodedPath == read.encodedPath -> read.newBuilder()
                .query(null)
                .fragment(null)
                .build()
                .toString()
            sameOrigin && upload.encodedPath.endsWith(read.encodedPath) -> upload.newBuilder()
                .query(null)
                .fragment(null)
                .build()
                .toString()
            else -> readUrl
        }
    }

    private fun requireBackendReadableUrl(value: String) {
        val url = value.toHttpUrlOrNull()
        // The origin ApiEnv's local setting names (this machine) is readable by the backend too, as in the editor's allowlist.
        val local = config.apienv.ApiEnv.configuredLocalOrigin()?.toHttpUrlOrNull()
        // A URL passes if it is HTTPS, or if its scheme, host and port all match the configured
        // local origin. A URL that fails to parse never passes.
        if (url == null || !url.isHttps && (local == null || url.scheme != local.scheme || url.host != local.host || url.port != local.port)) {
            throw AppError.Server(
                "FAST_CHAT_UPLOAD_READ_URL",
                "Upload signing returned a non-HTTPS asset URL",
            )
        }
    }

    private fun requireCurrentFile(request: FastChatAttachmentUploadRequest): File {
        val file = File(request.filePath)
        // A missing path or a directory yields -1, which the range check below rejects.
        val currentSize = file.takeIf(File::isFile)?.length() ?: -1L
        if (
            currentSize !in 1..MAX_ATTACHMENT_BYTES ||
            currentSize != request.sizeBytes
        ) {
            throw AppError.Server(
                code = "FAST_CHAT_UPLOAD_FILE",
                message = if (currentSize > 0L && currentSize != request.sizeBytes) {
                    "The selected file changed; choose it again"
                } else {
                    "The selected file is no longer available"
                },
                canRetry = false,
            )
        }
        return file
    }

    /**
     * Example: X-Amz-SignedHeaders=host;x-amz-acl returns true. Without the parameter, the empty
     * string matches nothing.
     */
    private fun HttpUrl.requiresPublicReadAcl(): Boolean {
        val signedHeaders = queryParameterNames
            .firstNotNullOfOrNull { name ->
                name.takeIf { it.equals("X-Amz-SignedHeaders", ignoreCase = true) }
                    ?.let { queryParameter(it) }
            }
            .orEmpty()
        return signedHeaders
            .split(';')
            .any { it.trim().equals("x-amz-acl", ignoreCase = true) }
    }

    private fun createStoryboardUploadKey(request: FastChatAttachmentUploadRequest): String {
        // "Photo.JPEG" gives "jpeg". A name with no dot gives an empty string, so the extension is
        // derived from the content type.
        val rawExtension = request.fileName.substringAfterLast('.', "")
            .lowercase()
            .replace(Regex("[^a-z0-9]"), "")
        val extension = rawExtension.ifBlank { extensionForContentType(request.contentType) }
        val rawId = UUID.randomUUID().toString().replace("-", "").take(12)
        // The key is the time in milliseconds plus 12 hex characters of a random UUID, with "bin"
        // used when no extension can be derived.
        return "agent/storyboard/${System.currentTimeMillis()}_$rawId.${extension.ifBlank { "bin" }}"
    }

    private fun extensionForContentType(contentType: String): String {
        // "image/svg+xml; charset=x" becomes "svgxml". A value with no slash gives an empty
        // string.
        val rawSubtype = contentType.substringAfter('/', "").substringBefore(';').lowercase()
        val subtype = rawSubtype.replace(Regex("[^a-z0-9]"), "")
        return when (subtype) {
            "jpeg" -> "jpg"
            else -> subtype
        }
    }

    /**
     * Failures throw IllegalArgumentException, which toUploadFailure maps to a non-retryable
     * validation code.
     */
    private fun validate(request: FastChatAttachmentUploadRequest) {
        require(request.attachmentId.isNotBlank()) { "Attachment id is missing" }
        require(request.filePath.isNotBlank()) { "Choose a file to upload" }
        require(request.fileName.isNotBlank()) { "File name is missing" }
        require(request.contentType.isNotBlank()) { "File type is missing" }
        require(request.sizeBytes in 1..MAX_ATTACHMENT_BYTES) {
            "File must be 100 MB or smaller"
        }
    }

    /**
     * The blocking execute runs on the IO dispatcher. Cancelling the coroutine cancels the OkHttp
     * call, which makes execute throw.
     */
    private suspend fun execute(call: Call): Response = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            try {
                val response = call.execute()
                // A response that arrives after cancellation is closed here, so its connection is
                // not leaked.
                if (continuation.isActive) continuation.resume(response) else response.close()
            } catch (error: IOException) {
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }
    }

    /**
     * Checks run in order, so the validation and network types take priority over an AppError
     * code; anything unrecognized is treated as retryable.
     */
    private fun Throwable.toUploadFailure(): FastChatAttachmentUploadEvent.Failed {
        val appError = this as? AppError
        return FastChatAttachmentUploadEvent.Failed(
            code = when {
                this is IllegalArgumentException -> "FAST_CHAT_UPLOAD_VALIDATION"
                this is IOException -> "NET_001"
                else -> appError?.code ?: "FAST_CHAT_UPLOAD_UNKNOWN"
            },
            message = when {
                this is IllegalArgumentException -> message ?: "Upload request is invalid"
                this is IOException -> "Fast Chat attachment upload: ${message ?: "network error"}"
                else -> appError?.message ?: message ?: "Upload failed. Try again."
            },
            retryable = when {
                this is IllegalArgumentException -> false
                this is IOException -> true
                appError != null -> appError.canRetry
                else -> true
            },
        )
    }

    private companion object {
        @Deprecated(
            "Use FastChatAttachmentUploadRequest.MAX_ATTACHMENT_BYTES",
            ReplaceWith(
                "FastChatAttachmentUploadRequest.MAX_ATTACHMENT_BYTES",
                "com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest",
            ),
        )
        /**
         * This limit is used by both validate and requireCurrentFile, so the declared size and the
         * file on disk are held to the same bound.
         */
        const val MAX_ATTACHMENT_BYTES = 104_857_600L
    }
}
