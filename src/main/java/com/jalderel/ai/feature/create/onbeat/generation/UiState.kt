package com.jalderel.ai.feature.create.onbeat.generation

import app.di.MetadataDecoder
import app.quadavik.ui.ClipSelectionState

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
    val segments: ClipSelectionState<Unit>,
    val material: ClipSelectionState<List<SourceTabInfo>>,
    val finalVideo: ClipSelectionState<Unit>,
    val previewCover: String?,
    val isSessionStarting: Boolean,
    val sessionStartError: MetadataDecoder?,
)
