/*
 * Declares a suspend upload that returns a Result, plus a default method that wraps that single
 * call in a Flow of events.
 */
package com.jalderel.ai.spec.fast.agent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

interface FastChatAttachmentUploadService {
    suspend fun upload(request: FastChatAttachmentUploadRequest): Result<FastChatAttachmentUploadResult>

    /**
     * Implementers can override this; the default emits a VALIDATING stage, then jumps straight to
     * Progress(100) and Completed, with no intermediate progress.
     */
    fun uploadWithProgress(
        request: FastChatAttachmentUploadRequest,
    ): Flow<FastChatAttachmentUploadEvent> = flow {
        emit(FastChatAttachmentUploadEvent.StageChanged(FastChatAttachmentUploadStage.VALIDATING))
        // A failed Result becomes one Failed event carrying a fixed code, the exception's message
        // or a default text, and true.
        upload(request).fold(
            onSuccess = {
                emit(FastChatAttachmentUploadEvent.Progress(100))
                emit(FastChatAttachmentUploadEvent.Completed(it))
            },
            onFailure = {
                emit(
                    FastChatAttachmentUploadEvent.Failed(
                        "FAST_CHAT_UPLOAD_UNKNOWN",
                        it.message ?: "Upload failed. Try again.",
                        true,
                    ),
                )
            },
        )
    }
}
