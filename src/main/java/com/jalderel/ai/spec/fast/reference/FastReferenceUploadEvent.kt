/*
 * Sealed upload events, so a when over them can be exhaustive: stage change, progress percent,
 * completion with a result, or failure with code, message and retry flag.
 */
package com.jalderel.ai.spec.fast.reference

sealed interface FastReferenceUploadEvent {
    data class StageChanged(
        val stage: FastReferenceUploadStage,
    ) : FastReferenceUploadEvent

    data class Progress(
        val percent: Int,
    ) : FastReferenceUploadEvent

    data class Completed(
        val result: FastReferenceUploadResult,
    ) : FastReferenceUploadEvent

    data class Failed(
        val code: String,
        val message: String,
        val retryable: Boolean,
    ) : FastReferenceUploadEvent
}
