package app.cardbinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/**
 * Views of item_mv_segment_card: label, time range, energy pill and the pace category block.
 * [kind] records which layout built it.
 */
class ItemMvSegmentCardBinding(
    private val rootView: LinearLayout,
    val blockPaceCategory: LinearLayout,
    val tvPaceCategory: TextView,
    val tvSegmentEnergy: TextView,
    val tvSegmentLabel: TextView,
    val tvSegmentTime: TextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
