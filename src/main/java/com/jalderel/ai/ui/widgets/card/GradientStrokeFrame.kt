/*
 * Draws a FrameLayout with a rounded translucent fill behind its children and a rounded border on
 * top. The border is a vertical two-color gradient when the view is selected and a flat color
 * otherwise. Sizes and colors start from defaults, can be overridden once by XML attributes in
 * init, and each setter invalidates so a change is redrawn. setSelected also invalidates so
 * toggling selection repaints the border.
 */
package com.jalderel.ai.ui.widgets.card

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.compose.runtime.internal.StabilityInferred

import app.ui.attrs.ThemeAttributes

@StabilityInferred(parameters = 0)
class GradientStrokeFrame(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /**
     * Defaults are converted with the system display density, not the view's own context
     * resources.
     */
    var cornerRadiusPx: Float = 12f * Resources.getSystem().displayMetrics.density
        set(value) { field = value; invalidate() }
    var strokeWidthPx: Float = 2f * Resources.getSystem().displayMetrics.density
        set(value) { field = value; invalidate() }
    var selectedGradientStart: Int = 0xFF3CFF52.toInt()
        set(value) { field = value; invalidate() }
    var selectedGradientEnd: Int = 0xFF7182FF.toInt()
        set(value) { field = value; invalidate() }
    var unselectedStrokeColor: Int = 0x1FFFFFFF
        set(value) { field = value; invalidate() }
    var unselectedFillColor: Int = 0x1FFFFFFF
        set(value) { field = value; invalidate() }

    init {
        // ViewGroups skip drawing by default when they have no background, which would skip this
        // class's fill and stroke.
        setWillNotDraw(false)
        attrs?.let {
            // Attributes absent from XML keep the current property value as their default, and
            // assigning through the setters also invalidates.
            val ta = context.obtainStyledAttributes(it, ThemeAttributes.sizeAttrs)
            try {
                cornerRadiusPx = ta.getDimension(0, cornerRadiusPx)
                strokeWidthPx = ta.getDimension(3, strokeWidthPx)
                selectedGradientStart = ta.getColor(2, selectedGradientStart)
                selectedGradientEnd = ta.getColor(1, selectedGradientEnd)
                unselectedStrokeColor = ta.getColor(5, unselectedStrokeColor)
                unselectedFillColor = ta.getColor(4, unselectedFillColor)
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                ta.recycle()
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The stroke is centered on its path, so insetting by half its width keeps it inside the
        // view; a 4px stroke on a 100px-wide view spans 2 to 98.
        val half = strokeWidthPx / 2f
        val left = half
        val top = half

        // 1) Fill behind children
        run {
            rect.set(left, top, w - half, h - half)
            paint.style = Paint.Style.FILL
            paint.shader = null
            paint.color = unselectedFillColor
            rect.set(0f, 0f, w, h)
            canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint)
        }

        // 2) Draw children
        super.draw(canvas)

        // 3) Stroke on top (selected -> gradient; else subtle)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidthPx
        rect.set(left, top, w - half, h - half)
        if (isSelected) {
            // The gradient spans the full height from top to bottom and is rebuilt on each
            // selected draw, so it follows size changes.
            val grad = LinearGradient(
                0f, 0f, 0f, h,
                selectedGradientStart,
                selectedGradientEnd,
                Shader.TileMode.CLAMP
            )
            paint.shader = grad
            // Opaque white so the paint's alpha does not fade the shader's colors.
            paint.color = 0xFFFFFFFF.toInt()
        } else {
            paint.shader = null
            paint.color = unselectedStrokeColor
        }
        canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint)

        // The shared paint is left without a shader between draws.
        paint.shader = null
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
