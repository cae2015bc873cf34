/*
 * Handles the buttons of the custom scene dialog. Each listener is bound to one kind. Every path
 * posts a result under the same request key and then dismisses the dialog. Kinds 0 and 1 report
 * cancellation, and any other kind sends the typed text.
 */
package app.briviren

import androidx.fragment.app.setFragmentResult
import android.view.View
import android.widget.EditText
import com.jalderel.ai.feature.create.workspace.photo.BriviRenCustomSceneDialogFragment
import ui.TextViewUtils

/** Custom Scene Dialog 버튼 핸들러 묶음입니다. */
class CustomSceneClickListener(
    private val fragment: BriviRenCustomSceneDialogFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.setFragmentResult("create_workspace_photo_custom", TextViewUtils.bundleOf("cancelled" to true))
                fragment.dismiss()
            }
            1 -> {
                fragment.setFragmentResult("create_workspace_photo_custom", TextViewUtils.bundleOf("cancelled" to true))
                fragment.dismiss()
            }
            else -> {
                // The binding must exist at click time, or the !! throws. Null text is sent as an
                // empty string.
                val customText = (fragment.binding!!.inputField as EditText).text?.toString() ?: ""
                fragment.setFragmentResult("create_workspace_photo_custom", TextViewUtils.bundleOf("custom_text" to customText))
                fragment.dismiss()
            }
        }
    }
}
