package com.jalderel.ai.ui.widgets.music

/** The fast local upload the picker's upload card shows; taskId ties progress reports to it. */
data class UploadState(
    val taskId: String? = null,
    val phase: UploadPhase = UploadPhase.IDLE,
    val progress: Int = 0,
    val subtitle: String? = null,
    val errorMessage: String? = null,
) {
    val isProcessing: Boolean
        get() = phase != UploadPhase.IDLE && phase != UploadPhase.ERROR
}
