/*
 * Runs one music upload as a flow of events: VALIDATING, then signing, the PUT with progress, and
 * saving through FastMusicSelectionService, ending in one Completed or Failed event unless the
 * flow is cancelled. Each collection runs the steps again, on the IO dispatcher. cancel shares
 * only the calls map with upload, which passes that map to putSignedFile together with the
 * request's task id.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadEvent
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadResult
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRules
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadStage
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
 * Uploads a local music file: checks it against [FastMusicUploadRules], signs an upload key (the
 * request's objectKey when it has one), PUTs the file with percent progress, then saves it as the user's
 * local upload, whose id is the result's musicId.
 */
class RealFastMusicUploadAdapter(
    private val uploadApi: UploadApi,
    private val musicSelectionService: FastMusicSelectionService,
    private val putHttpClient: OkHttpClient = OkHttpClient(),
) : FastMusicUploadService {
    /**
     * A concurrent map, because cancel may run on another thread while the upload runs on the IO
     * dispatcher.
     */
    private val calls = ConcurrentHashMap<String, Call>()

    override fun upload(request: FastMusicUploadRequest): Flow<FastMusicUploadEvent> = channelFlow {
        send(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.VALIDATING))
        // A non-null message means the request broke a rule, so Failed is sent and the flow ends
        // before any sign request.
        FastMusicUploadRules.validate(request)?.let { message ->
            send(FastMusicUploadEvent.Failed("FAST_UPLOAD_VALIDATION", message, false))
            return@channelFlow
        }
        // runCatching also catches CancellationException; onFailure rethrows it, so a cancellation
        // ends the flow rather than being reported as Failed.
        runCatching {
            send(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.REQUESTING_SIGN))
            val sign = signUpload(uploadApi, request.objectKey ?: uploadKey("fast/music", request.fileName), request.fileName)
            send(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.UPLOADING))
            // trySend never suspends, so a progress value is dropped when the channel buffer is
            // full rather than holding up the transfer behind a slow collector.
            putSignedFile(putHttpClient, calls, request.taskId, File(request.filePath), request.contentType, sign.signURL) {
                trySend(FastMusicUploadEvent.Progress(it))
            }
            // Sent with send after the PUT returns, so 100 arrives even if earlier progress values
            // were dropped.
            send(FastMusicUploadEvent.Progress(100))
            send(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.FINALIZING))
            val artist = request.artist.orEmpty()
            val coverUrl = request.coverUrl.orEmpty()
            // getOrThrow turns a failed save into an exception for runCatching, so the upload ends
            // in Failed even though the file has already been PUT.
            val musicId = musicSelectionService.saveLocalUpload(sign.finalStaticUrl, request.fileName, request.durationSeconds, artist, coverUrl).getOrThrow()
            FastMusicUploadResult(musicId, sign.finalStaticUrl, request.fileName, request.durationSeconds, artist, coverUrl)
        }.onSuccess { send(FastMusicUploadEvent.Completed(it)) }.onFailure { error ->
            if (error is CancellationException) throw error
            send(error.toUploadFailure(FastMusicUploadEvent::Failed))
        }
    }.flowOn(Dispatchers.IO)

    /** Stops the task's file transfer if it is running. */
    override fun cancel(taskId: String) {
        calls.remove(taskId)?.cancel()
    }
}
