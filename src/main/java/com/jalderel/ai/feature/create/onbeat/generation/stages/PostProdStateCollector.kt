/*
 * Renders the final-video stage into the post-production view: a success carrying an OnbeatFinal
 * reveals the player and controls, manages the cover thumbnail and may sync the player source,
 * Empty hides the player widgets, and any other state hides them plus the thumbnail.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.view.View
import app.quadavik.ui.ClipSelectionState
import app.quadavik.ui.ClipSelectionState.Empty as ResourceUpdateState
import app.quadavik.ui.SuccessState
import coil.load
import com.jalderel.ai.spec.ai.OnbeatFinal
import kotlinx.coroutines.flow.FlowCollector

class PostProdStateCollector(
    private val fragment: OnbeatPostProdFragment,
) : FlowCollector<ClipSelectionState<*>> {

    override suspend fun emit(value: ClipSelectionState<*>) {
            val b = fragment.binding!!
            when (value) {
                is SuccessState -> {
                    // A success must carry an OnbeatFinal; any other payload makes this cast
                    // throw.
                    val videoUrl = (value.value as OnbeatFinal).videoUrl
                    b.playerView.visibility = View.VISIBLE
                    b.controlsContainer.visibility = View.VISIBLE
                    b.progressIndicator.visibility = View.VISIBLE

                    val thumbnailUrl = (value.value as OnbeatFinal).thumbnailUrl
                    if (!thumbnailUrl.isNullOrBlank()) {
                        // The thumbnail is revealed only while the player is absent or not READY,
                        // so it does not cover a playing video; the image loads either way.
                        val isPlayerReady = fragment.viewModel.player?.playbackState == androidx.media3.common.Player.STATE_READY
                        if (!isPlayerReady) {
                            b.ivCoverThumb.visibility = View.VISIBLE
                        }
                        b.ivCoverThumb.load(thumbnailUrl) { crossfade(true) }
                    } else {
                        b.ivCoverThumb.visibility = View.GONE
                    }

                    // While the view model reports loading, the player source is left as is.
                    if (!fragment.viewModel.loading.value) {
                        fragment.syncPlayerSource(videoUrl)
                    }
                }

                is ResourceUpdateState -> {
                    // The thumbnail views are left as they were, unlike the fallback branch.
                    b.playerView.visibility = View.GONE
                    b.controlsContainer.visibility = View.GONE
                    b.progressIndicator.visibility = View.GONE
                }

                else -> {
                    b.thumbnailContainer.visibility = View.GONE
                    b.ivCoverThumb.visibility = View.GONE
                    b.playerView.visibility = View.GONE
                    b.controlsContainer.visibility = View.GONE
                    b.progressIndicator.visibility = View.GONE
                }
            }
        }
}
