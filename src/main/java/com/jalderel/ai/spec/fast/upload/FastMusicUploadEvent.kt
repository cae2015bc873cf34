/*
 * Models what an upload flow emits: stage changes, percentage progress, a final result, or a
 * failure carrying a code and a retry flag.
 */
package com.jalderel.ai.spec.fast.upload

sealed interface FastMusicUploadEvent {
    data class StageChanged(val stage: FastMusicUploadStage) : FastMusicUploadEvent

    data class Progress(val percent: Int) : FastMusicUploadEvent

    data class Completed(val result: FastMusicUploadResult) : FastMusicUploadEvent

    data class Failed(
        val code: String,
        val message: String,
        val retryable: Boolean,
    ) : FastMusicUploadEvent
}
