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

/**
 * Restores the saved final-render request into the host fragment, or clears final-render state
 * when nothing could be restored.
 */
class ApplyRenderRequestContinuation(
    private val fragment: FastWorkspaceHostFragment,
    private val versionKey: String,
    private val request: FastFinalRenderRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Loading runs on the default dispatcher. Any failure other than cancellation counts as
        // nothing restored. Cancellation is rethrown so the coroutine still stops.
        val restored = try {
            withContext(Dispatchers.Default) { fragment.finalRenderStateStore.load(request) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }

        // Drop the result if the binding is gone or a different request key replaced versionKey
        // while loading.
        if (fragment.binding == null || fragment.finalRequestKey != versionKey) return

        if (restored == null) {
            fragment.finalRequest = null
            fragment.finalRenderController?.reset()
            fragment.setPreviewPlaying(false)
            fragment.clearFinalDownloadInFlight()
            fragment.getFinalPreviewFragment()?.let { preview ->
                val uiState = fragment.finalRenderController?.uiState?.value ?: return
                preview.bindRenderState(uiState)
            }
            return
        }

        fragment.finalRequest = restored
        fragment.finalRenderController?.let { controller ->
            val previous = controller.currentRequest
            controller.currentRequest = restored
            val version = restored.version
            // A changed request (or a pending reset) drops the running render and keeps
            // the last MP4 only as a stale preview.
            if (previous == null ||
                previous.threadId != restored.threadId ||
                previous.sourceId != restored.sourceId ||
                !FastMergeFlowIndex.matches(previous.flowIndex, restored.flowIndex) ||
                previous.version != version ||
                previous.requestedVoiceId != restored.requestedVoiceId ||
                controller.resetPending
            ) {
                controller.resetPending = false
                controller.renderJob?.cancel()
                controller.renderJob = null
                // The generation is incremented before the UI state is replaced, so the new state
                // carries the new generation.
                val generation = ++controller.renderGeneration
                controller.mutableUiState.update { current ->
                    val mp4 = (current.retainedMp4 ?: current.renderedMp4)?.let {
                        it.copy(
                            it.component1(),
                            it.component2(),
                            FastServerConfigMatch.MISMATCH,
                            it.component4(),
                            false
                        )
                    }
                    val render = if (mp4 != null) FastFinalRenderState.Ready(mp4) else FastFinalRenderState.Idle
                    FastFinalRenderUiState(render, null, mp4, true, version, generation, false, null, null)
                }
            }
        }
        // The render is requested only after any reset above, so it starts from the cleared state.
        fragment.finalRenderController?.requestRender(restored)
        fragment.setPreviewPlaying(false)
        fragment.getFinalPreviewFragment()?.bindRenderScope(
            FastRenderScopeKey(
                threadId = restored.threadId,
                flowIndex = restored.flowIndex,
                version = restored.version,
                requestedVoiceId = restored.requestedVoiceId
            )
        )
        fragment.getFinalPreviewFragment()?.let { preview ->
            val uiState = fragment.finalRenderController?.uiState?.value ?: return
            preview.bindRenderState(uiState)
        }
    }
}
