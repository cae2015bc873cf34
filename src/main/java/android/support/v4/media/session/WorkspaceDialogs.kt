package android.support.v4.media.session

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.jalderel.ai.R

/** Dialog and fragment-result helpers of the workspace screens. showFeedbackReasonDialog: the fast workspace's down-vote dialog: asks for an optional reason, then hands it on (blank when skipped). */
object WorkspaceDialogs {
    @JvmStatic
    fun showFeedbackReasonDialog(context: Context, onReason: (String) -> Unit) {
        val input = EditText(context).apply { setHint(R.string.fast_workspace_feedback_reason_hint) }
        AlertDialog.Builder(context)
            .setTitle(R.string.fast_workspace_feedback_reason_title)
            .setView(input)
            .setPositiveButton(R.string.fast_workspace_feedback_reason_send) { _, _ -> onReason(input.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Hands [result] to the listener registered for [requestKey] on the fragment's parent manager. */
    @JvmStatic
    fun setParentFragmentResult(result: Bundle, fragment: Fragment, requestKey: String) {
        fragment.parentFragmentManager.setFragmentResult(requestKey, result)
    }
}
