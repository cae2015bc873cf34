/*
 * Draws the text with a horizontal gradient that spans the view's width. The start color is solid
 * up to firstStopPosition, blends to the end color until secondStopPosition, and then stays solid.
 * For example, with stops of 0.2 and 0.8 and a width of 500 px, the start color is solid from 0 to
 * 100 px, blends from 100 to 400 px, and the end color is solid from 400 to 500 px. Changing the
 * properties has no visible effect until updateGradient runs again.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

internal class FastGradientTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs, 0) {

    internal var firstStopPosition = 0f
    internal var startColorRes = R.color.fast_primary_green
    internal var endColorRes = R.color.fast_primary_blue_soft
    internal var secondStopPosition = 1f

    internal fun updateGradient(width: Int) {
        // A width of zero, as before the first layout, would give a degenerate gradient, so it is
        // skipped and onSizeChanged supplies the real width later.
        if (width <= 0) return
        paint.shader = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            0f,
            intArrayOf(
                ContextCompat.getColor(context, startColorRes),
                ContextCompat.getColor(context, startColorRes),
                ContextCompat.getColor(context, endColorRes),
                ContextCompat.getColor(context, endColorRes)
            ),
            floatArrayOf(0f, firstStopPosition, secondStopPosition, 1f),
            Shader.TileMode.CLAMP
        )
        // Invalidating forces a redraw so the new shader is actually used.
        invalidate()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        updateGradient(width)
    }
}
