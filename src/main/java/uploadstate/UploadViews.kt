package uploadstate

import android.animation.ObjectAnimator
import android.view.View

/** Helpers for the upload card's state icon. */
object UploadViews {
    /**
     * Stops the spinner kept in [view]'s tag (if any), forgets it and puts the icon upright.
     */
    @JvmStatic
    fun stopRotation(view: View) {
        (view.tag as? ObjectAnimator)?.cancel()
        view.tag = null
        view.rotation = 0f
    }
}
