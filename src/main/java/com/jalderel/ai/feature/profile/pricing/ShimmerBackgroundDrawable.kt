/*
 * Paints a rectangle with rounded top corners, filled with a three-color gradient tilted by a
 * fixed angle. onBoundsChange rebuilds both the gradient shader and the clip path, so draw only
 * clips and fills with what it prepared. Before any bounds are set, it fills an empty rect. Each
 * companion palette holds three colors that map to the start, mid and end constructor parameters.
 */
package com.jalderel.ai.feature.profile.pricing

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

internal class ShimmerBackgroundDrawable(
    density: Float,
    private val startColor: Int,
    private val midColor: Int,
    private val endColor: Int,
) : Drawable() {
    private val cornerRadius = RADIUS_DP * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val bounds = RectF()
    private val path = Path()

    override fun onBoundsChange(rect: Rect) {
        super.onBoundsChange(rect)
        bounds.set(rect)
        val rad = Math.toRadians(SHIMMER_ANGLE_DEG)
        val cos = cos(rad).toFloat()
        val sin = sin(rad).toFloat()
        val cx = bounds.centerX()
        val cy = bounds.centerY()
        // Half-length of the gradient line: the rectangle's half-size projected onto the gradient
        // direction, so the end stops reach opposite corners. For 200x100 bounds, cos≈0.977 and
        // sin≈0.212 give about 100·0.977 + 50·0.212 ≈ 108.
        val extent = abs(bounds.width() / 2f * cos) + abs(bounds.height() / 2f * sin)
        // With stops at 3% and 97%, CLAMP holds the end colors across the outermost strips.
        paint.shader = LinearGradient(
            cx - extent * cos, cy - extent * sin,
            cx + extent * cos, cy + extent * sin,
            intArrayOf(startColor, midColor, endColor),
            floatArrayOf(0.03f, 0.53f, 0.97f),
            Shader.TileMode.CLAMP,
        )
        path.reset()
        val r = cornerRadius
        // Only the top corners are rounded.
        path.addRoundRect(
            bounds,
            floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f),
            Path.Direction.CW,
        )
    }

    override fun draw(canvas: Canvas) {
        // Restoring to this save count removes the clip so it does not leak into later drawing on
        // the same canvas.
        val save = canvas.save()
        canvas.clipPath(path)
        canvas.drawRect(bounds, paint)
        canvas.restoreToCount(save)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val RADIUS_DP = 20f

        @JvmField
        val SHIMMER_PALETTE_FIRST = intArrayOf(0x663CFF52, 0x1F3CFF52, 0x663CFF52)

        @JvmField
        val SHIMMER_PALETTE_SECOND = intArrayOf(0x66FF1884, 0x1FED155D, 0x66ED155D)

        @JvmField
        val SHIMMER_PALETTE_THIRD = intArrayOf(0x66363E4C, 0x1F363E4C, 0x66363E4C)

        private const val SHIMMER_ANGLE_DEG = 12.230999999999995
    }
}
