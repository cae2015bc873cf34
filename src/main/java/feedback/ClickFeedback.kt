package feedback

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Press feedback for tappable rows: the view dims while a finger is down on it. */
object ClickFeedback {
    @SuppressLint("ClickableViewAccessibility")
    fun install(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // The touch is not consumed, so the view's own click handling still runs.
            false
        }
    }
}
