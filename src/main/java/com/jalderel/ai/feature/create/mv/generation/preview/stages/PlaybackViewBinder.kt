package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.view.View
import androidx.media3.common.Player
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatPostProdFragment

/**
 * Keeps a final-video screen's play controls in step with its shared player. Kind 0 is the MV
 * final stage ([FinalVideoFragment]), which does the same with its own views. Kind 1 is the onbeat
 * post-production stage: the overlay and play icon follow isPlaying, the progress loop restarts on
 * play, and the cover thumbnail is hidden once the player is ready.
 */
class PlaybackViewBinder(
    private val fragment: Any,
    private val kind: Int,
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        when (kind) {
            0 -> {
                val stage = fragment as FinalVideoFragment
                val binding = stage._binding ?: return
                binding.playOverlay.visibility = if (isPlaying) View.GONE else View.VISIBLE
                binding.btnPlay.setImageResource(if (isPlaying) R.drawable.ic_lucide_pause else R.drawable.ic_lucide_play)
                if (isPlaying) {
                    stage.handler.removeCallbacks(stage.progressTicker)
                    stage.handler.post(stage.progressTicker)
                }
            }
            1 -> {
                val stage = fragment as OnbeatPostProdFragment
                if (stage.binding == null) return
                stage.updatePlayOverlay(isPlaying)
                stage.updatePlayPauseButton(isPlaying)
                if (isPlaying) {
                    stage.handler.removeCallbacks(stage.progressRunnable)
                    stage.handler.post(stage.progressRunnable)
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (kind) {
            0 -> {
                val binding = (fragment as FinalVideoFragment)._binding ?: return
                if (playbackState == Player.STATE_READY) binding.ivCoverThumb.visibility = View.GONE
            }
            1 -> {
                val binding = (fragment as OnbeatPostProdFragment).binding ?: return
                if (playbackState == Player.STATE_READY) binding.ivCoverThumb.visibility = View.GONE
            }
        }
    }
}
