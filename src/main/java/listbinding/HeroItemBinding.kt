package listbinding

import android.view.View
import androidx.viewbinding.ViewBinding

/** Views of the creative list's hero row (item_fast_creative_list_hero). */
class HeroItemBinding(
    private val rootView: View,
    @JvmField val subtitle: View,
    @JvmField val title: View,
    @JvmField val kind: Int,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
