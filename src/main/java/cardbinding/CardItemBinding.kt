/*
 * Holds the views of one four-card option; the @JvmField fields are read from Java as plain
 * fields, without getters.
 */
package cardbinding

import android.view.View
import androidx.viewbinding.ViewBinding

/** Views of one four-card creative option (item_fast_creative_four_card). */
class CardItemBinding(
    private val rootView: View,
    @JvmField val collage: View,
    @JvmField val comingSoonOverlay: View,
    @JvmField val subtitle: View,
    @JvmField val title: View,
    @JvmField val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
