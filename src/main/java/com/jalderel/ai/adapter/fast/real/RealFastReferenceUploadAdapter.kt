/*
 * Runs one reference image upload as a flow of events: VALIDATING, signing, and the PUT with
 * progress, then one Completed or Failed event unless the flow is cancelled. There is no save
 * step, so FINALIZING is followed at once by the result. Each collection runs the steps again, on
 * the IO dispatcher. cancel shares only the calls map, which upload passes to putSignedFile with
 * the request's task id.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadEvent
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadRequest
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadResult
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadRules
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadService
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * Uploads a local reference image: checks it against [FastReferenceUploadRules], signs an upload key
 * (the request's objectKey when it has one) and PUTs the file with percent progress; the image's
 * readable URL is both its identity and its url.
 */
class RealFastReferenceUploadAdapter(
    private val uploadApi: UploadApi,
    private val putHttpClient: OkHttpClient = OkHttpClient(),
) : FastReferenceUploadService {
    /**
     * Concurrent because cancel and the upload on the IO dispatcher may reach it from different
     * threads.
     */
    private val calls = ConcurrentHashMap<String, Call>()

    override fun upload(request: FastReferenceUploadRequest): Flow<FastReferenceUploadEvent> = channelFlow {
        send(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.VALIDATING))
        FastReferenceUploadRules.validate(request)?.let { message ->
            send(FastReferenceUploadEvent.Failed("FAST_REFERENCE_UPLOAD_VALIDATION", message, false))
            return@channelFlow
        }
        // A CancellationException caught here is rethrown in onFailure, so only real failures
        // become Failed events.
        runCatching {
            send(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.REQUESTING_SIGN))
            // The request's objectKey is used when it is non-null; otherwise a key is built under
            // the "fast/reference" prefix from the file name.
            val sign = signUpload(uploadApi, request.objectKey ?: uploadKey("fast/reference", request.fileName), request.fileName)
            send(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.UPLOADING))
            putSignedFile(putHttpClient, calls, request.taskId, File(request.filePath), request.contentType, sign.signURL) {
                trySend(FastReferenceUploadEvent.Progress(it))
            }
            // Sent with send, unlike the progress values from trySend that may be dropped, so 100
            // arrives on every successful upload.
            send(FastReferenceUploadEvent.Progress(100))
            send(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.FINALIZING))
            // finalStaticUrl fills both the first and second fields, and the request's content
            // type is passed through unchanged.
            FastReferenceUploadResult(sign.finalStaticUrl, sign.finalStaticUrl, request.fileName, request.contentType)
        }.onSuccess { send(FastReferenceUploadEvent.Completed(it)) }.onFailure { error ->
            if (error is CancellationException) throw error
            send(error.toUploadFailure(FastReferenceUploadEvent::Failed))
        }
    }.flowOn(Dispatchers.IO)

    /** Stops the task's file transfer if it is running. */
    override fun cancel(taskId: String) {
        calls.remove(taskId)?.cancel()
    }
}
