package viewutil

import android.view.View
import android.widget.TextView
import ui.TextViewUtils

/** Line height in pixels, as [TextViewUtils.applyLineHeight]. */
fun TextView.applyLineHeight(lineHeightPx: Int) = TextViewUtils.applyLineHeight(this, lineHeightPx)

/** An enabled view runs [action] on a tap; a disabled one gets no click listener and is not clickable. */
fun View.setEnabledAction(enabled: Boolean, action: () -> Any?) {
    if (enabled) setOnClickListener { action() } else {
        setOnClickListener(null)
        isClickable = false
    }
}
