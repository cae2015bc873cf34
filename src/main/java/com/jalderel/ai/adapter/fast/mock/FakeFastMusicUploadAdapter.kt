/*
 * Simulates a music upload as a cold flow of events with no real transfer. It validates the
 * request with the shared upload rules, then steps through the signing, uploading and finalizing
 * stages and completes with a result built from the request. Each collection replays the whole
 * sequence from the start.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.upload.FastMusicUploadEvent
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadResult
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRules
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadStage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class FakeFastMusicUploadAdapter : FastMusicUploadService {

    override fun upload(request: FastMusicUploadRequest): Flow<FastMusicUploadEvent> = flow {
        emit(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.VALIDATING))
        // A non-null message from the rules means the input is invalid: one Failed event with the
        // validation code is emitted and the flow returns, so no later stage and no Completed
        // event follow.
        FastMusicUploadRules.validate(request)?.let { message ->
            emit(FastMusicUploadEvent.Failed("FAST_UPLOAD_VALIDATION", message, false))
            return@flow
        }

        emit(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.REQUESTING_SIGN))
        emit(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.UPLOADING))
        // Progress jumps straight to 100, with no intermediate values.
        emit(FastMusicUploadEvent.Progress(100))
        emit(FastMusicUploadEvent.StageChanged(FastMusicUploadStage.FINALIZING))

        emit(
            FastMusicUploadEvent.Completed(
                FastMusicUploadResult(
                    musicId = 1,
                    copyUrl = "https://example.invalid/fast/${request.fileName}",
                    name = request.fileName,
                    durationSeconds = request.durationSeconds,
                    artist = request.artist.orEmpty(),
                    coverUrl = request.coverUrl.orEmpty(),
                ),
            ),
        )
    }

    /**
     * There is nothing to cancel, since the whole event sequence is emitted during collection.
     */
    override fun cancel(taskId: String) = Unit
}
