package androidx.slidingpanelayout.widget

import android.view.animation.PathInterpolator
import androidx.transition.ChangeBounds as BoundsTransition
import androidx.transition.Transition as ViewTransition
import androidx.transition.TransitionManager

/**
 * The library-side kind 0 of the collector [ScreenStateCollector], moved here unchanged: SlidingPaneLayout's folding
 * feature observer (it stores the fold on the layout and relayouts it with a bounds transition). It
 * reads the private observer listener and folding-feature field of the served slidingpanelayout,
 * whose own observer does this job, and the app creates no kind-0 collector; the file stays out of
 * the build (README).
 */
class FoldingFeatureCollector(@JvmField val c: Any) {
    fun emit(value: Any?) {
        // Folding feature changes re-layout the pane with an animated bounds transition.
        val foldingFeature = value as androidx.window.layout.FoldingFeature
        // With no listener the folding value is discarded and no relayout happens.
        val listener = (c as f_2).d
        if (listener != null) {
            val layout = listener.owner as l_2
            layout.H = foldingFeature
            // The transition is begun before requestLayout, because it is meant to cover
            // the layout change that request causes.
            val transition: ViewTransition = BoundsTransition()
            transition.duration = 300L
            // The cubic curve has control points (0.2, 0) and (0, 1) and runs for 300 ms.
            transition.interpolator = PathInterpolator(0.2f, 0f, 0f, 1f)
            TransitionManager.beginDelayedTransition(layout, transition)
            layout.requestLayout()
        }
    }
}
