/*
 * Shows a tinted icon that can rotate continuously, and keeps the rotation running only while the
 * view can actually be seen. setSpinImage and its two aliases store the icon, the tint and the
 * spin request, then call updateSpinAnimation. The attach, detach and visibility callbacks run the
 * same check again. The running animator lives in spinAnimator, and stopping always cancels it,
 * clears it and resets the rotation to zero.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

internal class FastAgentSpinningImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Holds only the caller's request; the view also has to be attached and visible before it
     * actually spins.
     */
    private var spinEnabled = false
    private var spinAnimator: ObjectAnimator? = null

    fun setSpinImage(iconRes: Int, tintColor: Int, spinning: Boolean) {
        setImageResource(iconRes)
        // tintColor is a color resource id, not a color int, because it is resolved through
        // getColorStateList.
        imageTintList = ContextCompat.getColorStateList(context, tintColor)
        spinEnabled = spinning
        updateSpinAnimation()
    }

    fun setSpinning(iconRes: Int, tintColor: Int, spinning: Boolean) = setSpinImage(iconRes, tintColor, spinning)

    fun bind(iconRes: Int, tintColor: Int, spinning: Boolean) = setSpinImage(iconRes, tintColor, spinning)

    // Spins only while enabled, attached, visible and system animations are on; otherwise resets rotation.
    private fun updateSpinAnimation() {
        val shouldSpin = spinEnabled &&
            isAttachedToWindow &&
            visibility == VISIBLE &&
            windowVisibility == VISIBLE &&
            ValueAnimator.areAnimatorsEnabled()

        if (shouldSpin) {
            // Returning early keeps a repeated bind from restarting the animation at 0 degrees,
            // which would make the icon visibly jump.
            if (spinAnimator?.isRunning == true) return
            // Rotating from 0 to 360 degrees in 1000 ms with a linear interpolator gives a steady
            // 360 degrees per second with no easing at each loop seam.
            spinAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f).apply {
                duration = 1_000L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            spinAnimator?.cancel()
            spinAnimator = null
            // Without this reset the icon would freeze at whatever angle the animator reached,
            // such as 137 degrees.
            rotation = 0f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateSpinAnimation()
    }

    override fun onDetachedFromWindow() {
        // Stops the infinite animator directly on detach, so it does not keep animating a view
        // that is off screen.
        spinAnimator?.cancel()
        spinAnimator = null
        rotation = 0f
        super.onDetachedFromWindow()
    }

    /**
     * This also fires when an ancestor changes visibility, so the spin is re-evaluated in that
     * case too.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateSpinAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateSpinAnimation()
    }
}
