package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalderel.ai.ui.widgets.chat.LoadingWaveView
import com.jalderel.ai.ui.widgets.prompt.SweepBorderView
import com.jalderel.ai.ui.widgets.toggle.WatermarkToggle
import overlay.FadeOverlay
import views.AnimatedRadiusView

/**
 * Update listener that applies an animator's current value to [target].
 * [kind] selects the type of [target] and the property that is updated.
 */
class AnimatorUpdateDispatcher(
    val target: Any,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * kind must match the runtime type of target and the animator's value type (Float or Int); a
     * mismatch throws ClassCastException on the first frame.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> (target as FastAgentShinyTextView).updateShaderOffset(animator.animatedValue as Float)
            1 -> (target as TextView).setTextColor(animator.animatedValue as Int)
            2 -> {
                (target as SweepBorderView).angle = animator.animatedValue as Float
                target.invalidate()
            }
            // Any kind outside 0..6 falls to the else branch and requires a View.
            // The clear-text end icon: material keeps its delegate package-private, so the target
            // is the icon view itself.
            3 -> (target as View).alpha = animator.animatedValue as Float
            4 -> {
                // The params are assigned back to the view so the new margin triggers a layout
                // pass; only mutating them does not.
                val lp = (target as WatermarkToggle).thumbView.layoutParams as FrameLayout.LayoutParams
                lp.marginStart = animator.animatedValue as Int
                target.thumbView.layoutParams = lp
            }
            5 -> {
                (target as AnimatedRadiusView).radius = animator.animatedValue as Float
                target.invalidate(target.bounds)
            }
            6 -> {
                val fraction = animator.animatedValue as Float
                (target as FadeOverlay).overlay.alpha = (fraction * 255).toInt()
                target.fraction = fraction
            }
            else -> (target as View).scaleY = animator.animatedValue as Float
        }
    }
}
