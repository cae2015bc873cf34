/*
 * Draws ten bottom-aligned rounded bars of equal width with equal gaps, each bar's height a fixed
 * fraction of the view height from barHeights. The bar color can be changed at runtime through
 * barColor, which repaints the view only when the value actually changes.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class OnbeatWaveBarView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0) {
    var barColor: Int = 0x33FFFFFF
        set(value) {
            // An unchanged color returns early and skips the redraw.
            if (field == value) return
            field = value
            barPaint.color = value
            invalidate()
        }

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = barColor
        style = Paint.Style.FILL
    }
    private val cornerRadiusDp = 2f
    private val barHeights = floatArrayOf(0.41666666f, 0.8333333f, 0.5833333f, 0.9166667f, 0.5f, 0.75f, 0.6666667f, 1.0f, 0.5833333f, 0.8333333f)
    private val barRect = RectF()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val density = resources.displayMetrics.density
        // The corner radius is given in dp and scaled by screen density, so the rounding looks the
        // same on every screen.
        val cornerPx = cornerRadiusDp * density
        val count = 10
        val gapFraction = 0.12f
        // The gaps together take 12% of the width; the bars share the rest.
        val gapWidth = gapFraction * w / (count - 1)
        // For a width of 1000 px the nine gaps share 120 px (about 13.33 each), leaving (1000 -
        // 120) / 10 = 88 px per bar.
        val barWidth = (w - (count - 1) * gapWidth) / count

        for (i in 0 until count) {
            val barH = h * barHeights[i]
            val left = i * (barWidth + gapWidth)
            // The top edge is h - barH, so every bar rises from the bottom edge.
            barRect.set(left, h - barH, left + barWidth, h)
            canvas.drawRoundRect(barRect, cornerPx, cornerPx, barPaint)
        }
    }
}
