/*
 * Applies flow values to the final video view, with the meaning fixed by the kind given at
 * construction. Kind 0 takes the merge-in-progress Boolean, which collectFinalVideoMerge passes
 * in. True shows the composing overlay, hides the play overlay and empties the player. False
 * reloads the finished video URL and shows the play overlay again unless the player is playing.
 * Any other kind takes a generation marker and shows a toast only for a failed or timed-out merge.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.widget.Toast
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import app.quadavik.ui.SuccessState
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MergeFailed
import com.jalderel.ai.feature.create.mv.generation.MergeTimedOut
import com.jalderel.ai.feature.create.mv.generation.MvGenerationMarker

internal class FinalVideoCollector(
    private val fragment: FinalVideoFragment,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val fragment = fragment
        when (kind) {
            0 -> {
                val demo: Boolean = value as Boolean
                // Once the view binding is gone, values are dropped.
                val binding = fragment._binding ?: return

                binding.composingOverlay.isVisible = demo

                if (demo) {
                    // Entering demo mode: hide the player content, stop the player
                    // and show the demo time label.
                    binding.playOverlay.isVisible = false
                    fragment.viewModel.player?.apply {
                        stop()
                        // The player is both stopped and emptied, so the video must be set again
                        // when the merge ends.
                        clearMediaItems()
                    }
                    binding.tvTime.text = fragment.getString(R.string.final_video_time_demo)
                } else {
                    // Leaving demo: re-apply the video URL if the final video has one.
                    val video = fragment.viewModel.uiStateFlow.value.finalVideo.let {
                        (it as? SuccessState)?.video
                    }
                    // A missing or blank URL is skipped, so nothing is loaded until the final
                    // video is a SuccessState with a URL.
                    if (!video?.videoUrl.isNullOrBlank()) {
                        FinalVideoFragment.applyVideoUrl(fragment, video!!.videoUrl)
                    }
                    // Content is shown again unless the player is playing; a null player counts
                    // as not true.
                    if (fragment.viewModel.player?.isPlaying != true) {
                        binding.playOverlay.isVisible = true
                    }
                }
                Unit
            }

            else -> {
                val marker = value as MvGenerationMarker
                // Any other marker returns without a toast.
                val errId = when (marker) {
                    MergeFailed -> R.string.mvagent_merge_failed
                    MergeTimedOut -> R.string.mvagent_merge_timeout
                    else -> return
                }
                Toast.makeText(fragment.requireContext(), errId, Toast.LENGTH_SHORT).show()
                Unit
            }
        }
    }
}
