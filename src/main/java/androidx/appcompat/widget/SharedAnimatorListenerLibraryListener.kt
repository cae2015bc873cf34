/*
 * Routes animator callbacks to a target picked with an int kind at construction; each override
 * switches on kind and casts target, so kind and target type must match. Cancel reacts only for
 * kind 0, and start only for kind 10. onAnimationEnd sends every kind it does not list, meaning 1,
 * 2, 10 and above, and negatives, to the transition branch, so a kind-10 listener reports both the
 * start and the end of its transition.
 */
package androidx.appcompat.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewOverlay
import com.jalderel.ai.SplashActivity
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import app.compat.CompatWrapper
import motion.TranslationHolder
import overlay.OverlayDrawable
import sheet.SheetHost
import transition.TransitionListener
import transition.TransitionState

/**
 * The library-side kinds of the animator listener [SharedAnimatorListener], moved here unchanged:
 * ActionBarOverlayLayout's hide/show animator, material slider label overlays, text-field end-icon,
 * translation, side-sheet, bottom-sheet and hide-on-scroll behaviours, a sheet host and transition
 * listeners. Each reaches private state of its served library, whose own listeners do these jobs,
 * and the app creates none of these kinds; the file stays out of the build (README).
 */
class SharedAnimatorListenerLibraryListener(@JvmField val target: Any, @JvmField val kind: Int) : AnimatorListenerAdapter() {
    /**
     * A cancel resets the layout the same way the end callback below does, so a cancelled animator
     * leaves the layout as a finished one would.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            0 -> {
                (target as ActionBarOverlayLayout).apply {
                    I = null
                    w = false
                }
            }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                (target as ActionBarOverlayLayout).apply {
                    I = null
                    w = false
                }
            }
            // Removes each drawable in the slider's x list from the overlay of the group that
            // o_2.e returns; that group is wrapped in a CompatWrapper only when it is non-null.
            3 -> {
                super.onAnimationEnd(animation)
                val slider = target as com.google.android.material.slider.c_2
                var wrapper: CompatWrapper? = null
                val group = com.google.android.material.internal.o_2.e(slider)
                if (group != null) {
                    wrapper = CompatWrapper(group)
                }
                val drawables = slider.x
                val size = drawables.size
                for (i in 0 until size) {
                    val drawable = drawables[i] as OverlayDrawable
                    (wrapper!!.overlay as ViewOverlay).remove(drawable)
                }
            }
            4 -> (target as com.google.android.material.textfield.h).run {
                p()
                r.start()
            }
            5 -> (target as TranslationHolder).run {
                view.translationY = 0f
                setOffset(0f)
            }
            // Hides the sheet, then requests layout on the referenced view only when B and its
            // referent are both non-null.
            6 -> (target as SideSheetBehavior<*>).run {
                w(SideSheetBehavior.STATE_HIDDEN)
                val reference = B
                if (reference != null && reference.get() != null) {
                    (B.get() as View).requestLayout()
                }
            }
            7 -> (target as HideBottomViewOnScrollBehavior<*>).run {
                t = null
            }
            // Same pattern as the side sheet: hide first, then relayout the referenced view only
            // if it is still present.
            8 -> (target as BottomSheetBehavior<*>).run {
                I(BottomSheetBehavior.STATE_HIDDEN)
                val reference = g0
                if (reference != null && reference.get() != null) {
                    (g0.get() as View).requestLayout()
                }
            }
            // After the host is told, this listener removes itself, so later runs of the same
            // animator no longer reach the host.
            9 -> {
                (target as SheetHost).onAnimationFinished()
                animation.removeListener(this)
            }
            else -> {
                val state = target as TransitionState
                // Iterates over a copy of the listener list, so listeners that add or remove
                // entries during onTransitionEnd do not disturb the loop.
                val listeners = ArrayList(state.listeners)
                val size = listeners.size
                for (i in 0 until size) {
                    (listeners[i] as TransitionListener).onTransitionEnd(state)
                }
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            10 -> {
                // Same copy-then-notify pattern as the end branch, calling onTransitionStart
                // instead.
                val state = target as TransitionState
                val listeners = ArrayList(state.listeners)
                val size = listeners.size
                for (i in 0 until size) {
                    (listeners[i] as TransitionListener).onTransitionStart(state)
                }
            }
        }
    }
}
