package com.jalderel.ai.feature.create.mv.generation

import app.quadavik.ui.ClipSelectionState
import com.jalderel.ai.spec.agent.preview.CreativeBriefData
import com.jalderel.ai.spec.agent.preview.InputAnalysisData
import com.jalderel.ai.spec.agent.preview.MusicAnalysisData
import com.jalderel.ai.spec.agent.preview.StyleFrameworkData
import com.jalderel.ai.spec.agent.preview.ArtifactItem
import com.jalderel.ai.spec.agent.preview.ReferenceImageItem
import com.jalderel.ai.spec.agent.preview.SceneItem
import com.jalderel.ai.spec.agent.preview.ShotItem
import com.jalderel.ai.spec.ai.MusicAnalysis
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.ai.ReferenceImage
import com.jalderel.ai.spec.ai.SceneCard
import com.jalderel.ai.spec.ai.ShotCard
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.ai.VideoClip

/**
 * Unified state for the integrated MV generation screen.
 */
data class MvGenerationUiState(
    val activeTab: ActiveTab = ActiveTab.Preview,
    /** True when viewing a completed MV in read-only mode. */
    val isCompletedReadOnly: Boolean = false,
    val currentStage: MvStage = MvStage.InputAnalysis,
    val taskId: String = "",
    val mode: String = "",
    val musicId: String = "",
    val styleId: String = "",
    val musicAnalysis: ClipSelectionState<MusicAnalysis> = ClipSelectionState.Empty,
    val references: List<ReferenceImage> = emptyList(),
    val isReferenceUploading: Boolean = false,
    val referenceUploadError: String? = null,
    val scenes: ClipSelectionState<List<SceneCard>> = ClipSelectionState.Empty,
    val shots: ClipSelectionState<List<ShotCard>> = ClipSelectionState.Empty,
    val storyboard: ClipSelectionState<List<StoryboardFrame>> = ClipSelectionState.Empty,
    val clips: List<VideoClip> = emptyList(),
    val clipsOverallProgress: Int = 0,
    val isClipsSynthesizing: Boolean = false,
    val clipsError: String? = null,
    val finalVideo: ClipSelectionState<MvFinalVideo> = ClipSelectionState.Empty,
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
    /** Artifacts of the state message, keyed by id. */
    val artifactStore: Map<String, ArtifactItem> = emptyMap(),
    val sceneItems: List<SceneItem> = emptyList(),
    val shotItems: List<ShotItem> = emptyList(),
    val userLanguage: String = "",
    val progressText: String? = null,
)
