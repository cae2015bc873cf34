package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.R

/**
 * Asks before the generated video is regenerated; confirming asks the agent to regenerate the
 * selected segment with the edited prompt (the materials stage's regenerate action).
 */
class RegenerateViewConfirmDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.onbeat_regenerate_title)
            .setMessage(R.string.onbeat_regenerate_message)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.onbeat_regenerate_confirm) { _, _ ->
                StageClickListener(requireParentFragment() as GenerateMaterialsFragment, 0).onClick(null)
            }
            .create()

    companion object {
        const val TAG = "RegenerateViewConfirmDialogFragment"
    }
}
