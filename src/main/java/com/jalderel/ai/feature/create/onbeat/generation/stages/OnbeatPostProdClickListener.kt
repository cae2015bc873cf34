/*
 * Handles every post-production button click, with the branch fixed by the actionId given at
 * construction. Action 0 is play or pause, 1 toggles mute, 2 opens fullscreen, 3 shares, 4
 * downloads, and 5, 6 and any other value open previews 0, 1 and 2. Several actions first check
 * that the uiState part they need is a SuccessState and show a wait toast otherwise.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.view.View
import android.widget.Toast
import androidx.media3.common.Player
import app.welratra.MvAppFactory
import app.quadavik.ui.SuccessState
import app.util.AppUtils
import com.jalderel.ai.R
import com.jalderel.ai.adapter.payment.LambdaDispatcher
import com.jalderel.ai.ui.widgets.share.ShareDrawerFragment

// One listener for all post-production buttons; actionId selects the action.
class OnbeatPostProdClickListener(
    val fragment: OnbeatPostProdFragment,
    val actionId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                // While composing is still loading, play/pause is refused with a toast.
                if (fragment.viewModel.loading.value) {
                    Toast.makeText(fragment.requireContext(), R.string.mvagent_merge_composing, Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.viewModel.player?.let { p ->
                    if (p.playbackState == Player.STATE_ENDED) {
                        p.seekTo(0L)
                        p.playWhenReady = true
                    } else {
                        p.playWhenReady = !p.playWhenReady
                    }
                }
            }
            1 -> {
                // Here wasPlaying acts as the mute flag: after the flip, true sets volume 0 with
                // the volume-off icon, and false restores volume 1.
                fragment.wasPlaying = !fragment.wasPlaying
                fragment.viewModel.player?.volume = if (fragment.wasPlaying) 0.0f else 1.0f
                // The non-null assertion throws if the click arrives after the binding is cleared.
                val binding = fragment.binding!!
                binding.muteButton.setImageResource(if (fragment.wasPlaying) R.drawable.ic_lucide_volume_x else R.drawable.ic_lucide_volume_2)
                binding.muteButton.contentDescription = fragment.getString(if (fragment.wasPlaying) R.string.onbeat_unmute else R.string.onbeat_mute)
            }
            2 -> {
                if (fragment.viewModel.uiState.value.finalVideo !is SuccessState) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                // The inline view releases the player before the dialog opens, and dismissCallback
                // runs restorePlayerView when the dialog is dismissed.
                fragment.binding!!.playerView.player = null
                val dialog = OnbeatFullscreenPlayerDialogFragment()
                dialog.dismissCallback = { fragment.restorePlayerView() }
                dialog.show(fragment.requireActivity().supportFragmentManager, "fullscreen")
            }
            3 -> {
                if (fragment.viewModel.uiState.value.finalVideo !is SuccessState) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                val taskId = fragment.viewModel.uiState.value.taskId
                // An empty taskId makes the click do nothing, without a toast.
                if (taskId.isNotEmpty()) {
                    val shareUrl = "https://app.example/detail?id=$taskId"
                    // A blank or missing videoUrl becomes null and is passed to the dispatcher as
                    // null.
                    val videoUrl = (fragment.viewModel.uiState.value.finalVideo as? SuccessState)?.value?.videoUrl?.takeIf { !it.isNullOrBlank() }
                    val drawer: ShareDrawerFragment = MvAppFactory.newShareDrawer(6, "Onbeat", null)
                    drawer.listener = LambdaDispatcher(fragment, shareUrl, videoUrl, 4)
                    drawer.show(fragment.childFragmentManager, "share")
                }
            }
            4 -> {
                val videoUrl = (fragment.viewModel.uiState.value.finalVideo as? SuccessState)?.value?.videoUrl?.takeIf { !it.isNullOrBlank() }
                if (videoUrl == null) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                // For example, taskId "t1" at millisecond 1000 gives onbeat_t1_1000.mp4; the
                // timestamp keeps repeated downloads of one task from sharing a name.
                val fileName = "onbeat_${fragment.viewModel.uiState.value.taskId}_${System.currentTimeMillis()}.mp4"
                AppUtils.enqueueVideoDownload(fragment.requireContext(), videoUrl, fileName)
                Toast.makeText(fragment.requireContext(), R.string.download_started, Toast.LENGTH_SHORT).show()
            }
            // Preview 0 opens with no readiness check, unlike previews 1 and 2.
            5 -> fragment.viewModel.showPreview(0)
            6 -> {
                if (fragment.viewModel.uiState.value.segments !is SuccessState) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.viewModel.showPreview(1)
            }
            else -> {
                // Any actionId outside 0 to 6 lands here and needs material to be a SuccessState.
                if (fragment.viewModel.uiState.value.material !is SuccessState) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.viewModel.showPreview(2)
            }
        }
    }
}
