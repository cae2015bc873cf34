/*
 * One SeekBar listener class serves three targets, picked by kind, and the untyped target is cast
 * to match. For playback seek bars, a touch sets a flag on the fragment, and the release clears it
 * and seeks once. Other kinds turn each drag straight into a dance zoom.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.widget.SeekBar
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackSectionView

// Kind 0 drives the fullscreen dialog, 1 the preview page, any other kind a music track section's zoom.
class FastFinalPreviewSeekListener(
    val target: Any,
    val kind: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            // Playback seek bars ignore progress while the thumb moves; they seek only when the
            // touch ends.
            0, 1 -> Unit
            else -> {
                // The zoom starts at 1.0 and rises by 0.5 per step, so progress 4 gives 3.0.
                // Changes made by code rather than by the user are ignored.
                if (fromUser) (target as FastMusicTrackSectionView).setDanceZoom(
                    progress * 0.5f + 1.0f
                )
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            // The dialog tracks the drag with restorePlayback, while the page uses seeking
            // instead.
            0 -> (target as FastFinalFullscreenPlayerDialogFragment).restorePlayback = true
            1 -> (target as FastFinalPreviewFragment).seeking = true
            else -> Unit
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            0 -> {
                val fragment = target as FastFinalFullscreenPlayerDialogFragment
                fragment.restorePlayback = false
                val state = fragment.viewModel.uiState.value
                if (state.durationMs > 0L) {
                    // The Long multiply happens before the divide, so a duration of 60000 ms at
                    // progress 25 of 100 seeks to 15000. A duration of zero or less skips the
                    // seek.
                    fragment.viewModel.seek(state.durationMs * seekBar.progress / seekBar.max)
                }
            }
            1 -> {
                val fragment = target as FastFinalPreviewFragment
                fragment.seeking = false
                val state = fragment.viewModel().uiState.value
                if (state.durationMs > 0L) {
                    fragment.viewModel().seek(state.durationMs * seekBar.progress / seekBar.max)
                }
            }
            else -> Unit
        }
    }
}
