/*
 * Handles summary-view clicks by action code: 0 runs the play/pause callback, and any other value
 * toggles expansion.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.view.View

class FastMusicTrackSummaryClickListener(
    private val summaryView: FastMusicTrackSummaryView,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // The click is ignored when the button is disabled or no callback is set.
                if (summaryView.binding.playPauseButton.isEnabled) summaryView.onPlayPause?.invoke()
            }

            else -> {
                val previousBinding = summaryView.binding
                if (previousBinding.expandHitTarget.visibility == View.VISIBLE) {
                    summaryView.expanded = !summaryView.expanded
                    // Must run after the flip so the controls show the new state.
                    summaryView.refreshExpandControls()
                }
            }
        }
    }
}
