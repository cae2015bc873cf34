/*
 * Resolves the final-render request on the IO dispatcher, then hands it to the render controller
 * and the preview fragment. The result is dropped if the view is gone or a different version key
 * was requested in the meantime.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun FastWorkspaceHostFragment.requestFinalRender(
    manifest: FastFinalRawManifest,
    versionKey: String,
    threadId: String,
) {
    viewLifecycleOwner.lifecycleScope.launch {
        val request = try {
            withContext(Dispatchers.IO) {
                resolveFinalRenderRequest(threadId = threadId, flowIndex = manifest.flowIndex.orEmpty(), manifest = manifest)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops with the view lifecycle; any other
            // failure becomes a null request.
            throw e
        } catch (e: Throwable) {
            null
        }
        // Ignore the result if the view is gone or another version was requested meanwhile
        if (binding == null || pendingRenderId != versionKey || finalRequestKey != versionKey) return@launch
        pendingRenderId = null
        if (request == null) {
            setFinalPreviewActive(false)
            return@launch
        }
        // The request is saved before rendering, and the preview gets a scope key built from its
        // thread, flow index, identity and watermark.
        finalRequest = request
        finalRenderController?.requestRender(request)
        finalPreviewFragment()?.updateRenderScope(
            FastRenderScopeKey(request.threadId, request.flowIndex, request.identity(), request.watermark)
        )
        setFinalPreviewActive(false)
    }
}
