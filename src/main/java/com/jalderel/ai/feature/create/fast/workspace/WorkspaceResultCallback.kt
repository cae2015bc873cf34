/*
 * Handles activity results for the fast workspace host fragment, branching on the kind given at
 * construction. Kind 0 treats the result as an ActivityResult and, when a final render request is
 * pending, resets the fragment's final-render state and launches the render again. Any other kind
 * treats the result as a list of picked URIs and stages them as attachments. Both paths read and
 * write state held on FastWorkspaceHostFragment and launch work in its view lifecycle scope, so
 * the callback must run while the fragment's view exists.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.image.SwitchFunction1

/**
 * The result is typed Any? so one class can serve both launchers; the cast in each branch holds
 * only if kind matches the launcher's contract.
 */
class WorkspaceResultCallback(
    val fragment: FastWorkspaceHostFragment,
    val kind: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                val resultCode = (result as ActivityResult).resultCode
                // A pending request lets the render proceed even without RESULT_OK, but both the
                // request and its pending id must be non-null.
                if (resultCode == Activity.RESULT_OK || fragment.pendingFinalRequest != null) {
                    val request = fragment.pendingFinalRequest
                    if (request != null) {
                        val pendingId = fragment.pendingFinalId
                        if (pendingId != null) {
                            // The flags are reset so the new render's result and errors get
                            // handled and shown again.
                            fragment.hasHandledFinalResult = false
                            fragment.hasShownFinalError = false
                            fragment.showFinalProgress(true)
                            fragment.clearFinalPreview()
                            val controller = fragment.finalRenderController
                            // With a bound session, the controller's current render is cancelled
                            // and renderGeneration goes up by one, for example 3 to 4.
                            if (controller != null && controller.boundSession != null) {
                                // The last rendered video no longer matches the server config and must be rendered again.
                                controller.serverConfigChanged = true
                                controller.renderJob?.cancel()
                                controller.renderJob = null
                                controller.renderGeneration = controller.renderGeneration + 1L
                                // The last video is kept (the rendered one, else the candidate)
                                // but marked MISMATCH and not up to date; the state is Ready with
                                // it, or Idle if there is none. The candidate, error and notice
                                // are cleared.
                                controller.uiState.update { current ->
                                    val mp4 = (current.renderedMp4 ?: current.candidateMp4)?.copy(
                                        serverConfigMatch = FastServerConfigMatch.MISMATCH,
                                        isUpToDate = false,
                                    )
                                    val renderState = if (mp4 != null) {
                                        FastFinalRenderState.Ready(mp4)
                                    } else {
                                        FastFinalRenderState.Idle
                                    }
                                    current.copy(
                                        renderState = renderState,
                                        candidateMp4 = null,
                                        renderedMp4 = mp4,
                                        needsRerender = true,
                                        error = null,
                                        notice = null,
                                    )
                                }
                            }
                            // The previous job is cancelled first, so only the newest
                            // startFinalRender launched from here keeps running.
                            fragment.finalRenderJob?.cancel()
                            fragment.finalRenderJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                                fragment.startFinalRender(pendingId, request)
                            }
                        }
                    }
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val uris = result as List<Uri>
                // An empty pick, such as a cancelled picker, does nothing.
                if (uris.isNotEmpty()) {
                    val contentResolver = fragment.requireContext().contentResolver
                    val cacheDir = fragment.requireContext().cacheDir
                    // A new stager is built for each pick from the fragment's content resolver and
                    // cache directory.
                    val stager = AttachmentStager(contentResolver, cacheDir, SwitchFunction1(23))
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.addAttachments(uris, stager)
                    }
                }
            }
        }
    }
}
