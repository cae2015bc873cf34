package androidx.activity

import android.window.BackEvent

/**
 * Provides information related to a system back event.
 */
class BackEventCompat(backEvent: BackEvent) {
    /**
     * X location of the touch point of this event.
     */
    val touchX: Float = a_2.d(backEvent)

    /**
     * Y location of the touch point of this event.
     */
    val touchY: Float = a_2.e(backEvent)

    /**
     * How far along the gesture is.
     */
    val progress: Float = a_2.b(backEvent)

    /**
     * The edge the swipe starts from.
     */
    val swipeEdge: Int = a_2.c(backEvent)

    /**
     * Output looks like BackEventCompat{touchX=12.0, touchY=40.5, progress=0.25, swipeEdge=0}; all
     * four values were captured once at construction.
     */
    override fun toString(): String {
        return ("BackEventCompat{"
            + "touchX=" + touchX
            + ", touchY=" + touchY
            + ", progress=" + progress
            + ", swipeEdge=" + swipeEdge
            + '}')
    }
}
