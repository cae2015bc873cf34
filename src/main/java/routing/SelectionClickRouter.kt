package routing

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceContentCard
import com.jalderel.ai.feature.create.fast.workspace.ReferencePickerPopup

/**
 * Click on one cell of the reference picker. Kind 1 toggles the reference in the picker's
 * selection, reports the new set and redraws the cell's checkmark and border.
 */
class SelectionClickRouter(
    private val reference: FastWorkspaceContentCard,
    private val popup: ReferencePickerPopup,
    private val checkmark: ImageView,
    private val cell: LinearLayout,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val id = reference.identity.itemId
                val next = if (id in popup.selectedIds) popup.selectedIds - id else popup.selectedIds + id
                popup.onSelectionChanged(next)
                popup.bindReferenceItem(reference, checkmark, cell)
            }
        }
    }
}
