package adaptive

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the top by the status bar height on top of the view's own top padding. [mode] 2 takes the
 * system bars' top inset; other values take the status bars'.
 */
class TopInsetListener(private val baseTop: Int, private val mode: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val type = if (mode == 2) WindowInsetsCompat.Type.systemBars() else WindowInsetsCompat.Type.statusBars()
        v.setPadding(v.paddingLeft, baseTop + insets.getInsets(type).top, v.paddingRight, v.paddingBottom)
        return insets
    }
}
