/*
 * Resolves a final render request on a background dispatcher and applies the result to the host
 * fragment. If nothing resolves, the fragment's request, controller, preview flag and in-flight
 * download are cleared. Otherwise the restored request goes to the render controller and the
 * preview gets a new render scope. Either way, the preview then receives the controller's current
 * UI state. The result is dropped if the binding is gone or the fragment's request key no longer
 * equals the captured version key, so an older load cannot overwrite a newer one.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderUiState
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class ApplyRenderRequestContinuation(
    private val fragment: FastWorkspaceHostFragment,
    private val versionKey: String,
    private val request: FastFinalRenderRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val restored = try {
            // A null flow index is passed on as empty, and the third argument is always null here.
            withContext(Dispatchers.Default) { fragment.resolveFinalRenderRequest(request.threadId, request.flowIndex.orEmpty(), null) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine really stops, rather than being treated as
            // a failed resolve that would clear the render state.
            throw e
        } catch (e: Throwable) {
            null
        }

        // This check runs after the suspension point, because the view or the request key can
        // change while resolution is running.
        if (fragment.binding == null || fragment.finalRequestKey != versionKey) return

        if (restored == null) {
            fragment.finalRequest = null
            fragment.finalRenderController?.reset()
            fragment.setFinalPreviewActive(false)
            fragment.clearFinalDownloadInFlight()
            fragment.finalPreviewFragment()?.let { preview ->
                val uiState = fragment.finalRenderController?.uiState?.value ?: return
                preview.updateRenderState(uiState)
            }
            return
        }

        fragment.finalRequest = restored
        // requestRender drops a running render of a changed request and keeps its last MP4 as a stale preview.
        fragment.finalRenderController?.requestRender(restored)
        // The preview is switched off even on success; the render scope and state updates below
        // refresh what it shows.
        fragment.setFinalPreviewActive(false)
        fragment.finalPreviewFragment()?.updateRenderScope(
            FastRenderScopeKey(
                threadId = restored.threadId,
                flowIndex = restored.flowIndex,
                identity = restored.identity(),
                watermark = restored.watermark
            )
        )
        fragment.finalPreviewFragment()?.let { preview ->
            val uiState = fragment.finalRenderController?.uiState?.value ?: return
            preview.updateRenderState(uiState)
        }
    }
}
