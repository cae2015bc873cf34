package indicator

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The step indicator of the MV preview: a row of stage bars and the "step n of total" label. */
class StepIndicatorBinding(
    private val rootView: LinearLayout,
    val barContainer: LinearLayout,
    val stepLabel: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
