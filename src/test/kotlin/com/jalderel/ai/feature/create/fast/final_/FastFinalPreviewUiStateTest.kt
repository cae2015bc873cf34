/*
 * Checks the derived visibility flags of FastFinalPreviewUiState on hand-built values, with no
 * view model involved.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastFinalPreviewUiStateTest {

    /**
     * An asset-rendered preview with id a1, shared by the tests that need a preview to exist.
     */
    private val assetPreview = FastFinalAssetRenderedPreview("a1", "https://cdn/a1.mp4")

    @Test
    fun emptyPreviewShowsOnlyWithAssetPreviewAndNoPlaybackFailure() {
        // A default state has no preview to offer.
        assertFalse(FastFinalPreviewUiState().isPreviewAvailable)
        val withAsset = FastFinalPreviewUiState(assetRenderedPreview = assetPreview, playbackStatus = PlaybackStatus.PLAYING)
        assertTrue(withAsset.shouldShowPreview)
        // A failed MP4 playback withdraws the preview even though the asset is still set.
        assertFalse(withAsset.copy(mp4PlaybackFailed = true).isPreviewAvailable)
    }

    @Test
    fun preparingOrErrorHidesAnAvailablePreview() {
        val state = FastFinalPreviewUiState(assetRenderedPreview = assetPreview)
        assertFalse(state.copy(playbackStatus = PlaybackStatus.PREPARING).shouldShowPreview)
        assertFalse(state.copy(playbackStatus = PlaybackStatus.ERROR).shouldShowPreview)
        // While raw clips are still loading, the preview is not available.
        assertFalse(state.copy(preview = FastFinalPreviewState.RawLoading(1, 2)).isPreviewAvailable)
    }

    @Test
    fun renderedPlayableNeedsCurrentMp4() {
        // A current-render source with a URL is still not playable without the current MP4 itself.
        assertFalse(FastFinalPreviewUiState(sourceKind = FastFinalPreviewSource.RENDERED_CURRENT, currentRenderedUrl = "https://cdn/x.mp4").isRenderedPlayable)
    }
}
