package com.jalderel.ai

import android.view.MotionEvent
import android.view.View

/**
 * Shrinks the touched view on press and restores it on release or cancel.
 */
class PressScaleTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                MainActivity.animateScale(v, 0.95f, 80L)
            }

            // Cancel also restores the scale, so an interrupted gesture returns the view to full
            // size.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                MainActivity.animateScale(v, 1f, 100L)
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs.
        return false
    }

}
