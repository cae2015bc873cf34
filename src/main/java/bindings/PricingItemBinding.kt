package bindings

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/**
 * View binding of a pricing page row: kind 0 is item_pricing_feature (help icon, feature text),
 * kind 1 item_pricing_musicgen (model name, pill).
 */
class PricingItemBinding(
    private val rootView: LinearLayout,
    val first: View,
    val text: TextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
