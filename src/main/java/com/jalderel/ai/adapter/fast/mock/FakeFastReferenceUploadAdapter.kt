/*
 * Simulates a reference upload as a cold flow of events with no transfer. The request is checked
 * by the shared reference upload rules, then the flow reports the signing, uploading and
 * finalizing stages and ends with a result built from the request. Every collection replays the
 * whole sequence.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.reference.FastReferenceUploadEvent
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadRequest
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadResult
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadRules
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadService
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class FakeFastReferenceUploadAdapter : FastReferenceUploadService {

    override fun upload(request: FastReferenceUploadRequest): Flow<FastReferenceUploadEvent> = flow {
        emit(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.VALIDATING))
        // A non-null message stops the flow right after one Failed event carrying the validation
        // code, so no stage after VALIDATING is reported.
        FastReferenceUploadRules.validate(request)?.let { message ->
            emit(FastReferenceUploadEvent.Failed("FAST_REFERENCE_UPLOAD_VALIDATION", message, false))
            return@flow
        }

        emit(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.REQUESTING_SIGN))
        emit(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.UPLOADING))
        // A single progress value of 100 stands for the whole transfer.
        emit(FastReferenceUploadEvent.Progress(100))
        emit(FastReferenceUploadEvent.StageChanged(FastReferenceUploadStage.FINALIZING))

        // The same URL fills both identity and url, with the file name inserted as is.
        val url = "https://example.invalid/fast/${request.fileName}"
        emit(
            FastReferenceUploadEvent.Completed(
                FastReferenceUploadResult(
                    identity = url,
                    url = url,
                    fileName = request.fileName,
                    contentType = request.contentType,
                ),
            ),
        )
    }

    /**
     * Does nothing for any task id, because no work outlives the flow's collection.
     */
    override fun cancel(taskId: String) = Unit
}
