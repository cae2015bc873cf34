package accessibility

import android.view.View
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Makes the fast screens' custom tap targets reachable by accessibility services: focusable and
 * announced as buttons, with the description callers give.
 */
object AccessibilityHelper {
    private val buttonRole = object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
        }
    }

    /** A clickable target that services focus and announce as a button. */
    @JvmStatic
    fun setupClickable(view: View) {
        view.isFocusable = true
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        ViewCompat.setAccessibilityDelegate(view, buttonRole)
    }

    @JvmStatic
    fun applyTo(view: View) = setupClickable(view)

    @JvmStatic
    fun makeAccessible(view: View) = setupClickable(view)

    @JvmStatic
    fun prepareHitTarget(view: View) = setupClickable(view)

    @JvmStatic
    fun applyAccessibility(view: View) = setupClickable(view)

    /** What services read for [view]; null clears it. */
    @JvmStatic
    fun setDescription(view: View, description: CharSequence?) {
        view.contentDescription = description
    }
}
