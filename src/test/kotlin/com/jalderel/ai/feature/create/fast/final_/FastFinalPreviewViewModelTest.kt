package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastRenderIdentity
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastRenderTaskStatus
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FastFinalPreviewViewModelTest {
    private val noService = object : FastFinalService {
        override suspend fun loadRenders(scope: FastRenderScopeKey): Result<List<FastRenderedMp4>> = error("not used")
        override suspend fun loadManifest(threadId: String, flowIndex: String?): Result<FastFinalRawManifest> = error("not used")
    }
    private val context = RuntimeEnvironment.getApplication()

    private fun mp4(url: String?, match: FastServerConfigMatch = FastServerConfigMatch.MATCH, watermark: Boolean? = null) =
        FastRenderedMp4(1L, url, match, FastRenderTaskStatus.READY, true, null, watermark)

    @Test
    fun renderedMp4ReplacesTheAssetPreviewAndKeepsTheMuteChoice() {
        val viewModel = FastFinalPreviewViewModel(context, noService, PreviewCacheManager(context, PreviewDownloader(OkHttpClient())))
        viewModel.loadAsset(FastFinalAssetRenderedPreview("a1", "https://cdn.example/a1.mp4"))
        viewModel.toggleMute()
        assertTrue(viewModel.state.value.isMuted)

        viewModel.loadRendered(mp4(" "), isStale = false)
        assertEquals("https://cdn.example/a1.mp4", viewModel.state.value.currentRenderedUrl)

        viewModel.loadRendered(mp4("https://cdn.example/final.mp4"), isStale = false)
        val state = viewModel.state.value
        assertEquals(FastFinalPreviewSource.RENDERED_CURRENT, state.sourceKind)
        assertTrue(state.preview is FastFinalPreviewState.Mp4Ready)
        assertEquals("https://cdn.example/final.mp4", state.currentRenderedUrl)
        assertTrue(state.isMuted)

        viewModel.failRawPlayback()
        assertEquals(PlaybackStatus.ERROR, viewModel.state.value.playbackStatus)
        viewModel.onCleared()
    }

    @Test
    fun renderedMp4IsUsableOnlyWithMatchingConfigAndWatermark() {
        val scope = FastRenderScopeKey("t1", "1", FastRenderIdentity("id-1"), watermark = true)
        val request = FastFinalPreviewRequest("t1", "1", scope, emptyList(), null)
        assertFalse(FastFinalPreviewViewModel.isRenderedUsable(mp4("u", FastServerConfigMatch.MISMATCH, true), request))
        assertFalse(FastFinalPreviewViewModel.isRenderedUsable(mp4("u", watermark = false), request))
        assertTrue(FastFinalPreviewViewModel.isRenderedUsable(mp4("u", watermark = true), request))
        assertTrue(FastFinalPreviewViewModel.isRenderedUsable(mp4("u", watermark = false), request.copy(renderScope = null)))
    }
    @Test
    fun loadPreviewPrefersTheCurrentRenderThenFallsBackToTheAssetOrFails() = runBlocking {
        val current = mp4("https://cdn.example/current.mp4")
        val mismatch = FastRenderedMp4(2L, "https://cdn.example/old.mp4", FastServerConfigMatch.MISMATCH, FastRenderTaskStatus.READY, false, 5L)
        var renders = listOf(mismatch, current)
        val service = object : FastFinalService {
            override suspend fun loadRenders(scope: FastRenderScopeKey): Result<List<FastRenderedMp4>> = Result.success(renders)
            override suspend fun loadManifest(threadId: String, flowIndex: String?): Result<FastFinalRawManifest> =
                Result.failure(IllegalStateException("no manifest"))
        }
        val viewModel = FastFinalPreviewViewModel(context, service, PreviewCacheManager(context, PreviewDownloader(OkHttpClient())))
        val scope = FastRenderScopeKey("t1", "1", FastRenderIdentity("id-1"))
        val asset = FastFinalAssetRenderedPreview("a1", "https://cdn.example/a1.mp4")
        val request = FastFinalPreviewRequest("t1", "1", scope, emptyList(), asset)

        viewModel.generation = 1L
        viewModel.request = request
        viewModel.loadPreview(1L, request)
        assertEquals(FastFinalPreviewSource.RENDERED_CURRENT, viewModel.state.value.sourceKind)
        assertEquals(current.url, viewModel.state.value.currentRenderedUrl)

        // A load overtaken by a newer generation changes nothing.
        renders = emptyList()
        viewModel.loadPreview(0L, request)
        assertEquals(current.url, viewModel.state.value.currentRenderedUrl)

        viewModel.loadPreview(1L, request)
        assertEquals(asset, viewModel.state.value.assetRenderedPreview)
        assertEquals(asset.url, viewModel.state.value.currentRenderedUrl)

        viewModel.request = request.copy(assetRenderedPreview = null)
        viewModel.loadPreview(1L, viewModel.request!!)
        assertTrue(viewModel.state.value.preview is FastFinalPreviewState.Failed)
        assertEquals(PlaybackStatus.ERROR, viewModel.state.value.playbackStatus)
        viewModel.onCleared()
    }
}
