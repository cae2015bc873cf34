package adaptive

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps the view's own padding and adds the system bar insets on all four sides.
 */
class PaddingInsetListener(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
        return insets
    }
}
