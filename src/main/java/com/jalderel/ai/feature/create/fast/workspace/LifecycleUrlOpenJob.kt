/*
 * Waits until the lifecycle reaches STARTED and then downloads the given final-video URL through
 * the fragment. If by then the fragment has no binding or is no longer added, it clears the
 * fragment's in-flight download flag instead.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.first

class LifecycleUrlOpenJob(
    private val lifecycle: Lifecycle,
    private val fragment: FastWorkspaceHostFragment,
    private val url: String,
) {
    suspend fun run() {
        lifecycle.currentStateFlow.first {
            it.isAtLeast(Lifecycle.State.STARTED)
        }
        if (fragment.binding == null || !fragment.isAdded) {
            fragment.clearFinalDownloadInFlight()
            return
        }
        fragment.downloadFinalVideo(url)
    }
}
