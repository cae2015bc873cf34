/*
 * Animates a view's width: each frame applies the animated Int as the width, keeping a fixed
 * height.
 */
package com.jalderel.ai.feature.home

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout

internal class WidthAnimatorListener(private val height: Int, private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast needs an Int animator such as ofInt; a float animator throws
        // ClassCastException.
        val value = animation.animatedValue as Int
        // The new params replace any margins or weight the view had before.
        val layoutParams = LinearLayout.LayoutParams(value, this.height)
        view.setLayoutParams(layoutParams)
    }

}
