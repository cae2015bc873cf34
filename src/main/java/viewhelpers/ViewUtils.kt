package viewhelpers

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat

/** View helpers of the fast workspace host. */
object ViewUtils {
    /** Each modal root inside [rootView] is read by screen readers as one unit (a tab with its label). */
    fun registerModalRoots(rootView: ViewGroup, modalRoots: List<View>) {
        rootView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        modalRoots.forEach { ViewCompat.setScreenReaderFocusable(it, true) }
    }
}
