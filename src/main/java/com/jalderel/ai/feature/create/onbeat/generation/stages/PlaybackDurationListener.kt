/*
 * Writes the player's reported duration into the selected segment of the generation view model's
 * UI state once playback is ready.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.media3.common.Player
import com.jalderel.ai.spec.ai.MusicSegment
import kotlinx.coroutines.flow.update
import app.quadavik.ui.SuccessState

class PlaybackDurationListener(
    private val player: Player,
    private val fragment: MusicMatchingFragment,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Once the player reports a positive duration, store it on the selected segment.
        if (playbackState == Player.STATE_READY && player.duration > 0) {
            val viewModel = fragment.viewModel
            val duration = player.duration
            val uiState = viewModel.mutableUiState
            val segments = uiState.value.segments as? SuccessState<List<MusicSegment>>
            if (segments != null) {
                val selectedId = uiState.value.selectedSegmentId
                if (selectedId != null) {
                    // Only the segment whose id matches the selected one changes, and the others
                    // keep their durations. Nothing happens when segments are not a SuccessState
                    // or no segment is selected.
                    val updated = segments.data.map { segment ->
                        if (segment.id == selectedId) segment.copy(durationMs = duration) else segment
                    }
                    // Only segments is replaced, and update copies the other state fields through
                    // unchanged.
                    uiState.update { it.copy(segments = SuccessState(updated)) }
                }
            }
        }
    }
}
