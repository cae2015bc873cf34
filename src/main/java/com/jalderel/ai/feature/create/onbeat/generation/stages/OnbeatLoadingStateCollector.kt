/*
 * Collects a loading flag and switches the post-production views to match. While the flag is true,
 * it shows the loading container, may show a cover preview, and empties the player. When the flag
 * is false, it restores the controls and timeline and points the player at the finished video.
 * Each emission reads the fragment's binding, the current uiState and the player, so nothing is
 * cached between emissions.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.view.View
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
        // An emission that arrives after the binding is cleared is dropped without touching any
        // view.
        val binding = fragment.binding ?: return
        val thumbView = binding.ivCoverThumb
        val placeholderText = binding.placeholderView
        // Controls, timeline and placeholder are hidden while loading.
        binding.loadingContainer.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        if (isLoading) {
            placeholderText.setVisibility(View.GONE)
            binding.controlsContainer.setVisibility(View.GONE)
            binding.timelineView.setVisibility(View.GONE)
            val previewCover = fragment.viewModel.uiState.value.previewCover
            // The cover is loaded only when it is non-blank; otherwise the thumbnail keeps
            // whatever visibility it already had.
            if (!previewCover.isNullOrBlank()) {
                thumbView.setVisibility(View.VISIBLE)
                Coil.imageLoader(thumbView.context).enqueue(
                    ImageRequest.Builder(thumbView.context).data(previewCover).target(thumbView).crossfade(true).build(),
                )
            }
            // Stopping and clearing the media items leaves the player with no source, so the false
            // branch must reload it through syncPlayerSource.
            fragment.viewModel.player?.let { player ->
                player.stop()
                player.clearMediaItems()
            }
            binding.demoTimeText.setText(fragment.getString(R.string.onbeat_time_demo))
            // Returning here keeps the loading branch from running the restore steps below.
            return
        }
        binding.controlsContainer.setVisibility(View.VISIBLE)
        binding.timelineView.setVisibility(View.VISIBLE)
        // A URL exists only when finalVideo is a SuccessState with a non-blank videoUrl; any other
        // state leaves the player source unchanged.
        val resolvedVideoUrl = (fragment.viewModel.uiState.value.finalVideo as? SuccessState)?.value?.videoUrl
        if (!resolvedVideoUrl.isNullOrBlank()) {
            fragment.syncPlayerSource(resolvedVideoUrl)
        }
        // The placeholder is shown while the player is not playing, or when there is none.
        if (fragment.viewModel.player?.isPlaying != true) {
            placeholderText.setVisibility(View.VISIBLE)
        }
    }
}
