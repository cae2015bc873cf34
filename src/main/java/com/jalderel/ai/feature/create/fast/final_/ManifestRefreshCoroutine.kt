/*
 * Validates a raw manifest off the main thread and, while its generation is still current, streams
 * preview updates into a collector or records a failed raw timeline.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun FastFinalPreviewViewModel.refreshManifest(
    generation: Long,
    manifest: FastFinalRawManifest,
) {
    // The manifest is valid only when every video resolves, for example 3 of 4 resolved fails; the
    // generation is checked after validation, so a refresh started in the meantime wins.
    if (withContext(Dispatchers.Default) { FastFinalRawManifestValidator.orderedResolved(manifest).size } ==
        manifest.videos.size &&
        this.generation == generation
    ) {
        rawAssetLoader.previewFlow(manifest).collect(
            FastFinalPreviewFlowCollector(viewModel = this, generation = generation),
        )
    } else if (this.generation == generation) {
        _state.update {
            // Every video's identity is marked failed, not only the videos that did not resolve.
            it.copy(
                preview = FastFinalPreviewState.Failed(manifest.videos.map { video -> video.identity }),
                sourceKind = RenderStatus.NONE,
                playbackStatus = PlaybackStatus.ERROR,
                failedAssetIdentities = manifest.videos.map { video -> video.identity },
                errorMessage = "raw_timeline_invalid",
                dirty = true,
            )
        }
    }
}
