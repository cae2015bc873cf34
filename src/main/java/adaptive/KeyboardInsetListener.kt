package adaptive

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Hands each insets pass to [onKeyboardChanged] with whether the soft keyboard is showing.
 */
class KeyboardInsetListener(
    private val onKeyboardChanged: (View, WindowInsetsCompat, Boolean) -> Unit,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        onKeyboardChanged(v, insets, insets.isVisible(WindowInsetsCompat.Type.ime()))
        return insets
    }
}
