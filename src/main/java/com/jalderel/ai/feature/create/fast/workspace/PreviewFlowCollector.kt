/*
 * Routes collected flow values into the workspace host by mode: mode 0 treats each value as a
 * final-render UI state and may reload the rendered MP4 preview, and any other mode forwards music
 * track states to the host's track playback. For render states, the host's final request and the
 * state's config identity form a render scope. That scope must match the preview view model's
 * session thread and flow index before a preview is selected and loaded. A missing request or
 * config identity exits early and skips the pending download resolution too.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalPreviewViewModel
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderUiState
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastMp4Selector
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PreviewFlowCollector(
    private val host: FastWorkspaceHostFragment,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast below depends on mode, so a value of the other type throws ClassCastException.
        when (mode) {
            0 -> {
                val state = value as FastFinalRenderUiState
                with(host) {
                    finalPreviewFragment()?.updateRenderState(state)
                    val request = finalRequest ?: return@with
                    val configIdentity = state.configIdentity ?: return@with
                    // A null url counts as empty here, so two candidates with the same record id
                    // and no url collapse into one.
                    val candidates = listOfNotNull(state.current, state.preview)
                        .distinctBy { "${it.recordId}:${(it.url ?: "")}" }
                    if (candidates.isNotEmpty()) {
                        val previewFragment = finalPreviewFragment()
                        if (previewFragment != null) {
                            val renderScope = FastRenderScopeKey(
                                threadId = request.threadId,
                                flowIndex = request.flowIndex,
                                identity = configIdentity,
                                watermark = request.watermark,
                            )
                            val previewViewModel = previewFragment.viewModel()
                            val session = previewViewModel.request
                            if (session != null && renderScope.threadId == session.threadId) {
                                // The loaded manifest's flow index takes precedence over the
                                // session's own.
                                val flowIndex = previewViewModel.rawManifest?.flowIndex ?: session.flowIndex
                                if (FastMergeFlowIndex.matches(flowIndex, renderScope.flowIndex)) {
                                    val preview = FastMp4Selector.select(candidates, renderScope.watermark).preview
                                    if (preview != null) {
                                        // Compared before the request is overwritten, because
                                        // afterwards the session's scope would always match.
                                        val sameScope = session.renderScope == renderScope
                                        // The request is updated even when the reload is skipped,
                                        // so later usability checks see the current scope and
                                        // candidates.
                                        previewViewModel.request =
                                            session.copy(renderScope = renderScope, renderedCandidates = candidates)
                                        val shownPreview = previewViewModel.renderedMp4
                                        // Skip reloading when the same preview is already shown for this scope.
                                        val alreadyShown = shownPreview != null &&
                                            shownPreview.recordId == preview.recordId &&
                                            shownPreview.url == preview.url &&
                                            shownPreview.status == preview.status &&
                                            shownPreview.serverConfigMatch == preview.serverConfigMatch &&
                                            shownPreview.isCurrent == preview.isCurrent &&
                                            shownPreview.watermark == preview.watermark
                                        // Reloads when any compared field differs or the scope
                                        // changed, for example a new watermark with an identical
                                        // preview.
                                        if (!(alreadyShown && sameScope)) {
                                            val url = preview.url?.takeIf { it.isNotBlank() }
                                            if (url != null) {
                                                // The second argument is computed against the
                                                // request just written above.
                                                previewViewModel.loadRendered(preview, !FastFinalPreviewViewModel.isRenderedUsable(preview, previewViewModel.request))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs on every state that had a request and config identity, whether or not a
                    // preview was loaded.
                    resolvePendingRenderDownload(state)
                    resolvePendingWatermarkDownload(state)
                }
            }
            else -> {
                val state = value as MusicTrackUiState
                host.updateTrackPreviewPlaybackState(state)
            }
        }
    }
}
