/*
 * Resolves the final render request for a thread and flow on the IO dispatcher. If the fragment's
 * view still exists and this version is still the pending one, it then either starts rendering or
 * clears the render state and shows the preview without a render identity. In both cases the given
 * rendered asset preview is passed to the preview.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalAssetRenderedPreview
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun FastWorkspaceHostFragment.loadFlow(
    versionKey: String,
    threadId: String,
    flowIndex: String,
    assetRenderedPreview: FastFinalAssetRenderedPreview?
) {
    val request: FastFinalRenderRequest? = try {
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            resolveFinalRenderRequest(
                threadId = threadId,
                flowIndex = flowIndex,
                manifest = null,
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine ends as cancelled; any other failure is
        // treated like an absent request.
        throw e
    } catch (e: Throwable) {
        null
    }
    // Runs after withContext returns. A destroyed view or a different pendingRenderId means a
    // later load has taken over, so this result is dropped.
    if (binding == null || pendingRenderId != versionKey) return
    if (request == null) {
        if (pendingRenderId == versionKey) {
            pendingRenderId = null
            finalRequest = null
            finalRequestKey = versionKey
            finalRenderController?.reset()
            setFinalPreviewActive(false)
            clearFinalDownloadInFlight()
        }
        showFinalPreview(
            threadId,
            versionKey,
            flowIndex,
            renderIdentity = null,
            watermark = null,
            renderedAsset = assetRenderedPreview
        )
        return
    }
    pendingRenderId = null
    finalRequest = request
    finalRequestKey = versionKey
    setFinalPreviewActive(false)
    finalRenderController?.requestRender(request)
    showFinalPreview(
        threadId,
        versionKey,
        flowIndex,
        renderIdentity = request.identity().value,
        watermark = request.watermark,
        renderedAsset = assetRenderedPreview
    )
}
