package com.jalderel.ai.feature.create.onbeat.generation.stages

import app.quadavik.ui.SuccessState
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R
import kotlinx.coroutines.flow.FlowCollector

// Switches the post-production screen between its loading and player layouts.
class OnbeatLoadingStateCollector(
    val fragment: OnbeatPostProdFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isLoading = value
        // Emissions that arrive after the view binding is gone are ignored.
        val binding = fragment.binding ?: return
        val thumbView = binding.ivCoverThumb
        val placeholderText = binding.placeholderView
        // 0 is View.VISIBLE and 8 is View.GONE; controls, timeline and placeholder are hidden
        // while loading.
        binding.loadingContainer.setVisibility(if (isLoading) 0 else 8)
        if (isLoading) {
            placeholderText.setVisibility(8)
            binding.controlsContainer.setVisibility(8)
            binding.timelineView.setVisibility(8)
            val previewCover = fragment.viewModel.uiState.value.previewCover
            // The thumbnail is only made visible for a non-blank cover; otherwise its visibility
            // is left as it was.
            if (!previewCover.isNullOrBlank()) {
                thumbView.setVisibility(0)
                Coil.imageLoader(thumbView.context).enqueue(
                    ImageRequest.Builder(thumbView.context).data(previewCover).target(thumbView).crossfade(true).build(),
                )
            }
            fragment.viewModel.player?.let { player ->
                player.stop()
                player.clearMediaItems()
            }
            binding.demoTimeText.setText(fragment.getString(R.string.onbeat_time_demo))
            // Returning here leaves the player source untouched until loading ends.
            return
        }
        binding.controlsContainer.setVisibility(0)
        binding.timelineView.setVisibility(0)
        val resolvedVideoUrl = (fragment.viewModel.uiState.value.finalVideo as? SuccessState)?.value?.videoUrl
        if (!resolvedVideoUrl.isNullOrBlank()) {
            fragment.syncPlayerSource(resolvedVideoUrl)
        }
        // The placeholder is shown when i() is not true, including when there is no player.
        if (fragment.viewModel.player?.isPlaying != true) {
            placeholderText.setVisibility(0)
        }
    }
}
