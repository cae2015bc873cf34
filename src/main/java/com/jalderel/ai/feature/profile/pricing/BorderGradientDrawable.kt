/*
 * Draws a rounded rectangle with a vertical gradient fill and a thin translucent outline.
 * onBoundsChange rebuilds the shader from the current bounds. The corner radius and stroke width
 * are fixed at construction in density-scaled pixels.
 */
package com.jalderel.ai.feature.profile.pricing

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

internal class BorderGradientDrawable(density: Float) : Drawable() {
    private val cornerRadius = 8f * density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
        color = 0x08FFFFFF
    }
    private val bounds = RectF()

    override fun onBoundsChange(rect: Rect) {
        super.onBoundsChange(rect)
        bounds.set(rect)
        // The gradient runs from bottom to top with identical end colors, so the fill is symmetric
        // about the vertical center.
        fillPaint.shader = LinearGradient(
            0f, bounds.bottom, 0f, bounds.top,
            intArrayOf(0x33FFFFFF, 0x00FFFFFF, 0x33FFFFFF),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP,
        )
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        // The stroke is drawn after the fill so it stays on top. Because it is centered on the
        // edge, half its width falls outside the bounds.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint)
    }

    override fun setAlpha(alpha: Int) { fillPaint.alpha = alpha; strokePaint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { fillPaint.colorFilter = colorFilter; strokePaint.colorFilter = colorFilter }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
