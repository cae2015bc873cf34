/*
 * Routes taps on the final video controls by an action code: play or pause with a restart after
 * the end, mute, fullscreen, a placeholder edit toast, share and download. Each case reads the
 * view model state at tap time, so fullscreen, share and download do nothing until the final video
 * is a SuccessState. Share hands the video, title and link to ShareTargetHandler through the share
 * drawer, while the download button saves straight to files.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import app.welratra.MvAppFactory
import app.quadavik.ui.SuccessState
import com.jalderel.ai.R
import com.jalderel.ai.spec.download.DownloadDestination

/**
 * Any action outside 0 to 4 falls to the download branch, so both 5 and, for example, 7 download.
 */
internal class FinalVideoClickListener(
    private val fragment: FinalVideoFragment,
    /** 0=Play, 1=Mute, 2=Maximize, 3=Edit, 4=Share, 5=Download */
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = fragment
        val action = action
        when (action) {
            0 -> { // Play/Pause button
                // While a merge is composing, play is refused with a toast and the player is left
                // alone.
                if (fragment.viewModel.isMergeInProgressFlow.value) {
                    Toast.makeText(
                        fragment.requireContext(),
                        R.string.mvagent_merge_composing,
                        Toast.LENGTH_SHORT,
                    ).show()
                    return
                }
                // Without a player the tap does nothing.
                val player = fragment.viewModel.player ?: return
                // Once playback has ended, go back to the start and play again.
                if (player.playbackState == Player.STATE_ENDED) {
                    player.seekTo(0L)
                    player.playWhenReady = true
                } else {
                    // In any other state the tap flips playWhenReady, pausing a playing video or
                    // resuming a paused one.
                    player.playWhenReady = !player.playWhenReady
                }
            }

            1 -> { // Mute toggle
                // The flag and icon change even with no player; the volume is set to 0 or full
                // only on an existing player.
                fragment.muted = !fragment.muted
                fragment.viewModel.player?.volume = if (fragment.muted) 0f else 1f
                fragment.binding.btnMute.setImageResource(
                    if (fragment.muted) R.drawable.ic_lucide_volume_x
                    else R.drawable.ic_lucide_volume_2,
                )
            }

            2 -> { // Maximize → fullscreen
                val state = fragment.viewModel.uiStateFlow.value.finalVideo
                // Fullscreen needs a finished video; any other state ignores the tap.
                if (state !is SuccessState) return
                // Detach the inline PlayerView from its player before the fullscreen
                // dialog shows the same player.
                fragment.binding!!.playerView.player = null
                // When the dialog is dismissed it calls setVideoAsset on this fragment.
                MvFinalFullscreenPlayerDialogFragment()
                    .also { dialog -> dialog.dismissCallback = { fragment.setVideoAsset() } }
                    .show(fragment.requireActivity().supportFragmentManager, "mv_final_fullscreen")
            }

            3 -> { // Edit — placeholder toast
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.final_video_edit),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            4 -> { // Share
                val videoUrl = (fragment.viewModel.uiStateFlow.value.finalVideo as? SuccessState)?.video
                    ?: return
                // The task id names the share, so task 42 gives the title "MV 42", and the same id
                // ends the link.
                val taskId = fragment.viewModel.uiStateFlow.value.taskId
                val title = "MV $taskId"
                val shareUrl = "https://share.example/detail?id=$taskId"
                MvAppFactory.newShareDrawer(6, title, null)
                    .also { drawer ->
                        drawer.onTargetSelected = ShareTargetHandler(
                            fragment = fragment,
                            video = videoUrl,
                            title = title,
                            url = shareUrl,
                        )
                    }
                    .show(fragment.childFragmentManager, "mv_final_share")
            }

            else -> { // 5 Download
                val videoUrl = (fragment.viewModel.uiStateFlow.value.finalVideo as? SuccessState)?.video
                    ?: return
                // The share drawer's album target saves to GALLERY, but this button saves to
                // FILES.
                fragment.downloadVideo(videoUrl, DownloadDestination.FILES)
            }
        }
    }
}
