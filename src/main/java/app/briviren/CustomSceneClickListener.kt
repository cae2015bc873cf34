package app.briviren

import android.support.v4.media.session.b_2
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
        // Kinds 0 and 1 both report cancellation. Any other kind submits the typed text.
        when (kind) {
            0 -> {
                b_2.H(TextViewUtils.bundleOf("cancelled" to true), fragment, "create_workspace_photo_custom")
                fragment.dismiss()
            }
            1 -> {
                b_2.H(TextViewUtils.bundleOf("cancelled" to true), fragment, "create_workspace_photo_custom")
                fragment.dismiss()
            }
            else -> {
                // Null text becomes an empty string, so an empty submission still sends
                // custom_text.
                val customText = (fragment.binding!!.inputField as EditText).text?.toString() ?: ""
                b_2.H(TextViewUtils.bundleOf("custom_text" to customText), fragment, "create_workspace_photo_custom")
                fragment.dismiss()
            }
        }
    }
}
