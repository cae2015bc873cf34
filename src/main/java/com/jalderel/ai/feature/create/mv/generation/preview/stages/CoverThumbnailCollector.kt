/*
 * Updates the final video screen from each clip selection state by loading the cover thumbnail and
 * handing over the video URL. A state that is not a success yields no URLs, so the cover is hidden
 * and the video is left as it is. It must run only while the fragment's binding is set.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.core.view.isVisible
import coil.load
import com.jalderel.ai.spec.ai.MvFinalVideo
import kotlinx.coroutines.flow.FlowCollector
import app.quadavik.ui.ClipSelectionState
import app.quadavik.ui.SuccessState

class CoverThumbnailCollector(
    val fragment: FinalVideoFragment,
) : FlowCollector<ClipSelectionState<*>> {
    override suspend fun emit(value: ClipSelectionState<*>) {
        val success = value as? SuccessState<*>
        val thumbnailUrl = (success?.video as MvFinalVideo?)?.thumbnailUrl
        val videoUrl = (success?.video as MvFinalVideo?)?.videoUrl

        if (!thumbnailUrl.isNullOrBlank()) {
            // The cover is only shown while the player is not playing, but is always loaded.
            if (fragment.viewModel.player?.isPlaying != true) {
                fragment.binding!!.ivCoverThumb.isVisible = true
            }
            fragment.binding!!.ivCoverThumb.load(thumbnailUrl) {
                crossfade(true)
            }
        } else {
            fragment.binding!!.ivCoverThumb.isVisible = false
        }
        // Skipped while a merge is running, so the merge's result is not replaced.
        if (!videoUrl.isNullOrBlank() && !fragment.viewModel.isMergeInProgressFlow.value) {
            FinalVideoFragment.applyVideoUrl(fragment, videoUrl)
        }
    }
}
