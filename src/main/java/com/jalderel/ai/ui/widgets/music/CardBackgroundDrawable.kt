/*
 * Paints a rounded card in three layers: a dark fill, a translucent horizontal gradient over the
 * right part, and an outline. onBoundsChange stores the rectangle and rebuilds the gradient shader
 * for the new size, so draw relies on it having run first. draw shares bounds0 across its steps,
 * shrinking it for the outline and restoring it afterwards. setAlpha and setColorFilter apply to
 * all three paints the same way.
 */
package com.jalderel.ai.ui.widgets.music

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * 圆角卡片背景：底色填充 + 右侧渐变辉光 + 描边。
 */
class CardBackgroundDrawable(private val strokeWidth: Float) : Drawable() {

    /**
     * The corner radius scales with the stroke, so a strokeWidth of 2 gives a radius of 24.
     */
    private val cornerRadius = 12 * strokeWidth
    private val bounds0 = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1B202A.toInt() }
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(
        Paint.ANTI_ALIAS_FLAG,
    ).apply {
        color = 0xFF3CFF52.toInt()
        style = Paint.Style.STROKE
        strokeWidth = this@CardBackgroundDrawable.strokeWidth
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(bounds0, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(bounds0, cornerRadius, cornerRadius, gradientPaint)
        val half = strokeWidth / 2
        // A stroke is centred on its path, so insetting by half the width keeps the whole outline
        // inside the bounds rather than clipping its outer half.
        bounds0.inset(half, half)
        canvas.drawRoundRect(bounds0, cornerRadius, cornerRadius, strokePaint)
        // Undoes the inset so the next draw starts from the full bounds again.
        bounds0.inset(-half, -half)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        bounds0.set(bounds)
        // The gradient is transparent at its start, reaches an alpha-45 colour at 52% of its run
        // and an alpha-55 colour at the right edge. CLAMP keeps the area left of the start
        // transparent. For a width of 400 at left 0, the gradient runs from x=208 to 400, with the
        // middle stop near x=308.
        gradientPaint.shader = LinearGradient(
            bounds.width() * 0.52f,
            bounds.centerY().toFloat(),
            bounds.right.toFloat(),
            bounds.centerY().toFloat(),
            intArrayOf(
                0x00000000,
                Color.argb(
                    45,
                    Color.red(0xFF38D9A8.toInt()),
                    Color.green(0xFF38D9A8.toInt()),
                    Color.blue(0xFF38D9A8.toInt()),
                ),
                Color.argb(
                    55,
                    Color.red(0xFF7182FF.toInt()),
                    Color.green(0xFF7182FF.toInt()),
                    Color.blue(0xFF7182FF.toInt()),
                ),
            ),
            floatArrayOf(0f, 0.52f, 1f),
            Shader.TileMode.CLAMP,
        )
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        gradientPaint.alpha = alpha
        strokePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        gradientPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
    }

    /**
     * Always reports translucent because the gradient is partly transparent and the rounded
     * corners leave pixels undrawn.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
