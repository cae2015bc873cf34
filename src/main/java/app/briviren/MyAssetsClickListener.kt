/*
 * Handles the buttons of the my assets dialog, with each listener bound to one kind. Every path
 * posts under one request key and then dismisses the dialog. Kinds 0 and 1 cancel. Any other kind
 * confirms, and the result depends on the adapter's current id.
 */
package app.briviren

import androidx.fragment.app.setFragmentResult
import android.view.View
import com.jalderel.ai.feature.create.workspace.photo.BriviRenMyAssetsDialogFragment
import ui.TextViewUtils

/** My Assets Dialog 버튼 핸들러 묶음입니다. kind로 클릭 동작을 분기합니다. */
class MyAssetsClickListener(
    private val fragment: BriviRenMyAssetsDialogFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.setFragmentResult("create_workspace_photo_assets", TextViewUtils.bundleOf("cancelled" to true))
                fragment.dismiss()
            }
            1 -> {
                fragment.setFragmentResult("create_workspace_photo_assets", TextViewUtils.bundleOf("cancelled" to true))
                fragment.dismiss()
            }
            else -> {
                val adapter = fragment.adapter
                // The caller is asked to open custom input only when the id equals "custom". A
                // null adapter or any other id reports cancelled.
                if (adapter?.ownerOrSelectedId == "custom") {
                    fragment.setFragmentResult("create_workspace_photo_assets", TextViewUtils.bundleOf("open_custom" to true))
                } else {
                    fragment.setFragmentResult("create_workspace_photo_assets", TextViewUtils.bundleOf("cancelled" to true))
                }
                fragment.dismiss()
            }
        }
    }
}
