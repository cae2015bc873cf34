package touch

import android.graphics.Rect
import android.view.TouchDelegate

/** One enlarged hit area: its bounds in the parent and the delegate that forwards touches to it. */
data class TouchAreaEntry(
    val bounds: Rect,
    val delegate: TouchDelegate,
)
