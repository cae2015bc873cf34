/*
 * Runs one preview refresh: it fetches the raw manifest and the rendered files at the same time,
 * then picks what to play. If a newer generation has started, the result is dropped. Otherwise it
 * prefers a current rendered MP4, then the request's asset preview, then a stale rendered preview,
 * then the raw manifest, and last shows a failed state.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FastMp4Selector
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class FastFinalPreviewRefreshCoroutine(
    private val viewModel: FastFinalPreviewViewModel,
    private val nextGeneration: Long,
    private val request: FastFinalPreviewRequest
) {
    suspend operator fun invoke() {
        // Both loads run in parallel inside one scope. If either load throws, the other is
        // cancelled and the exception propagates.
        val (manifestResult, rendered) = coroutineScope {
            val manifestDeferred = async {
                FastFinalLoadManifestAction(request, viewModel.finalService).load()
            }
            val renderedDeferred = async {
                FastFinalLoadRendersAction(request, viewModel.finalService).load()
            }
            manifestDeferred.await() to renderedDeferred.await()
        }
        // A newer load has started; drop this result.
        if (viewModel.generation != nextGeneration) return
        viewModel.rawManifest = manifestResult.getOrNull()
        // Selection uses the stored request, not the one this run was built with, and stops if no
        // request is stored.
        val stored = viewModel.request ?: return
        // Rendered files only count when they were fetched for the same render scope.
        val activeRendered = rendered.takeIf { stored.renderScope == request.renderScope }.orEmpty()
        val selection = FastMp4Selector.select(stored.renderedCandidates + activeRendered, stored.renderScope?.watermark)
        val currentRendered = selection.current
        if (currentRendered != null) {
            viewModel.loadRendered(currentRendered, isStale = false)
            return
        }
        val asset = stored.assetRenderedPreview
        if (asset != null) {
            viewModel.loadAsset(asset)
            return
        }
        // A stale rendered preview is still played when nothing current exists, but only after the
        // asset preview has been tried.
        selection.preview?.let { viewModel.loadRendered(it, isStale = true); return }
        val rawManifest = viewModel.rawManifest
        if (rawManifest != null) {
            viewModel.refreshManifest(rawManifest, 0L)
        } else {
            // Replaces the whole state with defaults and no failed identities, keeping only the
            // mute flag.
            viewModel._state.value = FastFinalPreviewUiState(
                preview = FastFinalPreviewState.Failed(emptyList()),
                playbackStatus = PlaybackStatus.ERROR,
                isMuted = viewModel._state.value.isMuted
            )
        }
    }
}
