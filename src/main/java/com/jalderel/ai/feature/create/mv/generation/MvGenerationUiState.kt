package com.jalderel.ai.feature.create.mv.generation

import artifact.ArtifactViewState
import com.jalderel.ai.spec.agent.preview.CreativeBriefData
import com.jalderel.ai.spec.agent.preview.InputAnalysisData
import com.jalderel.ai.spec.agent.preview.MusicAnalysisData
import com.jalderel.ai.spec.agent.preview.StyleFrameworkData

/**
 * Unified state for the integrated MV generation screen.
 */
internal data class UiState(
    val activeTab: ActiveTab = ActiveTab.PREVIEW,
    /** True when viewing a completed MV in read-only mode. */
    val isCompletedReadOnly: Boolean = false,
    val currentStage: MvStage = MvStage.IDLE,
    val taskId: String = "",
    val mode: String = MODE_ESTIMATE,
    val musicId: String = "",
    val styleId: String = "",
    val musicAnalysis: ArtifactViewState = ArtifactViewState.Collapsed,
    val references: List<ArtifactViewState> = emptyList(),
    val isReferenceUploading: Boolean = false,
    val referenceUploadError: String? = null,
    val scenes: ArtifactViewState = ArtifactViewState.Collapsed,
    val shots: ArtifactViewState = ArtifactViewState.Collapsed,
    val storyboard: ArtifactViewState = ArtifactViewState.Collapsed,
    val clips: List<ArtifactViewState> = emptyList(),
    val clipsOverallProgress: Int = 0,
    val isClipsSynthesizing: Boolean = false,
    val clipsError: String? = null,
    val finalVideo: ArtifactViewState = ArtifactViewState.Collapsed,
    /** Step id of the merge step; empty until known. */
    val mergeStepId: String = "",
    /** Task name of the merge step; empty until known. */
    val mergeStepTaskName: String = "",
    val resumedFromThreadId: String? = null,
    val userPrompt: String = "",
    val inputAnalysis: InputAnalysisData? = null,
    val musicAnalysisFull: MusicAnalysisData? = null,
    val styleFramework: StyleFrameworkData? = null,
    val creativeBrief: CreativeBriefData? = null,
    /** Reference image items keyed by reference id. */
    val referenceImageItems: Map<String, ReferenceImageItem> = emptyMap(),
    /** Per-stage artifact states. */
    val artifactStore: Map<MvStage, List<ArtifactState>> = emptyMap(),
    val sceneItems: List<SceneItem> = emptyList(),
    val shotItems: List<FullShotListItem> = emptyList(),
    val userLanguage: String = "",
    val progressText: String? = null,
)
