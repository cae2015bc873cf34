package adaptive

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the bottom by the navigation bar height plus [extraPx], on top of the view's own bottom
 * padding.
 */
class BottomInsetListener(private val baseBottom: Int, private val extraPx: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, baseBottom + extraPx + nav)
        return insets
    }
}
