/*
 * Immutable screen state for the final preview, combining the preview source, playback progress,
 * asset resolution counts and failure flags. Derived getters decide whether the rendered MP4 may
 * play and whether the preview is shown.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState

data class FastFinalPreviewUiState(
    val preview: FastFinalPreviewState = FastFinalPreviewState.Empty,
    val sourceKind: FastFinalPreviewSource = FastFinalPreviewSource.NONE,
    val playbackStatus: PlaybackStatus = PlaybackStatus.IDLE,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val resolvedAssetCount: Int = 0,
    val totalAssetCount: Int = 0,
    val failedAssetIdentities: List<String> = emptyList(),
    val mp4PlaybackFailed: Boolean = false,
    val renderedSwitchFailed: Boolean = false,
    val errorMessage: String? = null,
    val currentRenderedUrl: String? = null,
    /** 非 final 的资产渲染预览，preview 为 Empty 时仍可作为播放源。 */
    val assetRenderedPreview: FastFinalAssetRenderedPreview? = null,
    /** 是否有编辑修改但尚未 re-render。 */
    val dirty: Boolean = false,
    /** 是否正在切换 rendered 预览。 */
    val isSwitchingRendered: Boolean = false,
    /** 播放器静音状态。 */
    val isMuted: Boolean = false,
    /** 当前渲染视频的展示元数据。 */
    val videoInfo: FastFinalVideoInfo = FastFinalVideoInfo(),
) {
    /**
     * All conditions must hold: a current rendered source, an Mp4Ready preview, no unrendered
     * edits, no switch in progress, no MP4 failure, and a non-blank URL. A null URL makes the
     * comparison false.
     */
    val isRenderedPlayable: Boolean
        get() = sourceKind == FastFinalPreviewSource.RENDERED_CURRENT &&
            preview is FastFinalPreviewState.Mp4Ready &&
            !dirty &&
            !isSwitchingRendered &&
            !mp4PlaybackFailed &&
            currentRenderedUrl?.isNotBlank() == true

    /**
     * Hides the preview while the player is preparing or in error, even when a source is
     * available.
     */
    val shouldShowPreview: Boolean
        get() = this.isPreviewAvailable &&
            playbackStatus !in setOf(PlaybackStatus.PREPARING, PlaybackStatus.ERROR)

    /**
     * A RawReady preview stays available even when mp4PlaybackFailed is set.
     */
    val isPreviewAvailable: Boolean
        get() = when (preview) {
            is FastFinalPreviewState.RawReady -> true
            is FastFinalPreviewState.Mp4Ready ->
                !mp4PlaybackFailed
            // With an Empty preview, the asset-rendered preview can still be the source.
            FastFinalPreviewState.Empty -> assetRenderedPreview != null && !mp4PlaybackFailed
            is FastFinalPreviewState.RawLoading -> false
            is FastFinalPreviewState.Failed -> false
        }
}
