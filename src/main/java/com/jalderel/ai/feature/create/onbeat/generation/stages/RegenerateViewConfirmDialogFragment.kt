package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.jalderel.ai.R

/**
 * Asks before the generated video is regenerated; confirming goes back to the music matching step,
 * from which the video is generated again.
 */
class RegenerateViewConfirmDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.onbeat_regenerate_title)
            .setMessage(R.string.onbeat_regenerate_message)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.onbeat_regenerate_confirm) { _, _ ->
                requireParentFragment().findNavController().navigate(R.id.onbeatMusicMatchingFragment)
            }
            .create()

    companion object {
        const val TAG = "RegenerateViewConfirmDialogFragment"
    }
}
