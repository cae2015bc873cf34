/*
 * Draws only the outline of a rounded rectangle, shaded left to right by a two-stop linear
 * gradient. onBoundsChange builds the inset rectangle and the shader, and draw reuses both, so
 * nothing lines up until bounds have been set. Alpha and the color filter go straight onto the
 * shared paint.
 */
package com.jalderel.ai.feature.create.workspace

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Stroke-only rounded rectangle with a horizontal two-color gradient.
 */
class GradientStrokeDrawable(
    private val radius: Float,
    private val strokeWidth: Float,
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The label is required because Paint has its own strokeWidth; without it the paint's
        // value would be assigned to itself and the constructor argument ignored.
        strokeWidth = this@GradientStrokeDrawable.strokeWidth
    }
    private val innerRect = RectF()

    // Gradient stops at 0.04684 and 0.76544 of the stroke rect width.
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // bounds: with strokeWidth 4 and bounds 0..100, the path runs 2..98 and the outer edge
        // touches 0 and 100.
        val half = strokeWidth / 2f
        innerRect.set(
            bounds.left + half, bounds.top + half,
            bounds.right - half, bounds.bottom - half,
        )
        // The gradient spans innerRect at its vertical center. On a 200 px wide rect the first
        // color holds up to about 9.4 px and the second from about 153 px on.
        paint.shader = LinearGradient(
            innerRect.left, innerRect.centerY(), innerRect.right, innerRect.centerY(),
            intArrayOf(0xFF3CFF52.toInt(), 0xFF7182FF.toInt()),
            floatArrayOf(0.04684f, 0.76544f),
            Shader.TileMode.CLAMP,
        )
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(innerRect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Suppress("DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
