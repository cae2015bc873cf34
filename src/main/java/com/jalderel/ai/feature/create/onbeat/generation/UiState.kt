package com.jalderel.ai.feature.create.onbeat.generation

import app.di.MetadataDecoder
import app.quadavik.ui.ClipSelectionState
import app.quadavik.ui.SuccessState
import com.jalderel.ai.spec.ai.MusicSegment
import com.jalderel.ai.spec.ai.OnbeatFinal
import com.jalderel.ai.spec.ai.OnbeatMaterial

/**
 * UI state of the OnBeat generation screen.
 */
data class GenerationUiState(
    val taskId: String,
    val videoId: String,
    val tempo: Int?,
    val prompt: String,
    val styleId: String,
    val selectedSegmentId: String?,
    val activeTab: GenerationTab,
    val wizardStageIndex: Int,
    val segments: ClipSelectionState<List<MusicSegment>>,
    val material: ClipSelectionState<OnbeatMaterial>,
    val finalVideo: ClipSelectionState<OnbeatFinal>,
    val previewCover: String?,
    val isSessionStarting: Boolean,
    val sessionStartError: MetadataDecoder?,
) {
    /** The merged video to preview: the final video's URL once it has loaded, else null. */
    val lastKnownPreviewUri: String?
        get() = (finalVideo as? SuccessState<OnbeatFinal>)?.value?.videoUrl?.takeIf { it.isNotBlank() }
}
