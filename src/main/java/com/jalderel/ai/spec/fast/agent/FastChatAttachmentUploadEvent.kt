/*
 * Reports an attachment upload's lifecycle: stage changes, percentage progress, a final result, or
 * a failure with code, message and retry flag.
 */
package com.jalderel.ai.spec.fast.agent

sealed interface FastChatAttachmentUploadEvent {
    data class StageChanged(val stage: FastChatAttachmentUploadStage) : FastChatAttachmentUploadEvent
    data class Progress(val percent: Int) : FastChatAttachmentUploadEvent
    data class Completed(val result: FastChatAttachmentUploadResult) : FastChatAttachmentUploadEvent
    data class Failed(
        val code: String,
        val message: String,
        val retryable: Boolean,
    ) : FastChatAttachmentUploadEvent
}
