/*
 * Pushes each emitted preview UI state into one of two screens, chosen by target. With 0 the
 * fragment is treated as the fullscreen player dialog, and its play/pause button, mute button,
 * seek bar and time label are updated in place. Any other value hands the state to the preview
 * fragment's render. The player path does nothing while the dialog has no binding, and it closes
 * the dialog once no preview is available.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalderel.ai.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Renders preview UI state into the fullscreen player dialog when [target] is 0,
 * otherwise into the preview fragment.
 */
class FastFinalRenderStateCollector(
    private val fragment: Fragment,
    private val target: Int
) : FlowCollector<FastFinalPreviewUiState> {
    override suspend fun emit(value: FastFinalPreviewUiState) {
        when (target) {
            0 -> {
                // The cast assumes the fragment passed in with target 0 is the fullscreen player
                // dialog; any other type makes this emit throw ClassCastException.
                val player = fragment as FastFinalFullscreenPlayerDialogFragment
                val binding = player.binding
                if (binding != null) {
                    val seekBar = binding.seekBar as SeekBar
                    val muteButton = binding.muteButton as ImageButton
                    val playPauseButton = binding.playButton as ImageButton
                    val hasVideo = value.isPreviewAvailable
                    val muted = value.isMuted
                    val playbackStatus = value.playbackStatus
                    if (!hasVideo) {
                        // With no preview the dialog is closed, and allowing state loss lets this
                        // run even after the host's state has been saved.
                        player.dismissAllowingStateLoss()
                    } else {
                        // Play/pause follows shouldShowPreview while the mute button and seek bar
                        // follow isPreviewAvailable, so the two flags can disable different
                        // controls.
                        playPauseButton.isEnabled = value.shouldShowPreview
                        val playing = PlaybackStatus.PLAYING
                        playPauseButton.setImageResource(
                            if (playbackStatus == playing) R.drawable.ic_lucide_pause else R.drawable.ic_lucide_play
                        )
                        playPauseButton.contentDescription = player.getString(
                            if (playbackStatus == playing) R.string.fast_final_pause else R.string.fast_final_play
                        )
                        muteButton.isEnabled = value.isPreviewAvailable
                        muteButton.setImageResource(
                            if (muted) R.drawable.ic_lucide_volume_x else R.drawable.ic_lucide_volume_2
                        )
                        muteButton.contentDescription = player.getString(
                            if (muted) R.string.onbeat_unmute else R.string.onbeat_mute
                        )
                        val duration = value.durationMs
                        // Leave the progress alone while the user drags the seek bar.
                        if (!player.viewModel.isScrubbing && duration > 0L) {
                            // The position is clamped to the duration and scaled to thousandths of
                            // it: 30000 ms of a 120000 ms video gives 250, and a negative position
                            // gives 0.
                            seekBar.progress = (value.positionMs.coerceIn(0L, duration) * 1000L / duration).toInt()
                        }
                        // A zero or negative duration disables seeking, matching the guard above
                        // that avoids dividing by it.
                        seekBar.isEnabled = value.isPreviewAvailable && duration > 0L
                        val timeText = binding.timeText as TextView
                        // Times are shown as whole minutes and seconds, truncated, so 75400 ms
                        // becomes 1 and 15; negative values are clamped to 0 first.
                        val positionSeconds = value.positionMs.coerceAtLeast(0L) / 1000L
                        val durationSeconds = duration.coerceAtLeast(0L) / 1000L
                        timeText.text = player.getString(
                            R.string.fast_final_time_format,
                            positionSeconds / 60L,
                            positionSeconds % 60L,
                            durationSeconds / 60L,
                            durationSeconds % 60L
                        )
                    }
                }
            }
            else -> (fragment as FastFinalPreviewFragment).render(value)
        }
    }
}
