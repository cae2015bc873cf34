package app.rowbinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/**
 * Views of item_mv_shot_row: the shot's name, duration, purpose and its start, action and end
 * texts. [kind] records which layout built it.
 */
class ItemMvShotRowBinding(
    private val rootView: LinearLayout,
    val tvShotActionBody: TextView,
    val tvShotDuration: TextView,
    val tvShotEndBody: TextView,
    val tvShotName: TextView,
    val tvShotPurpose: TextView,
    val tvShotStartBody: TextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
