/*
 * Draws a rounded track with a gradient fill whose width follows a stored 0..1 fraction. Touch
 * down, move and up set the fraction from the finger's x position and report it through
 * onSeekFraction, while setFraction changes it from code without calling back. onSizeChanged
 * rebuilds the gradient so it spans the current width, and accessibility reports the view as a
 * SeekBar with a float range of 0..1.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.jalderel.ai.R

/** A thin horizontal scrubber that reports touch positions as 0..1 fractions. */
class FractionSeekBar(context: Context) : View(context) {
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x17FFFFFF }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Both setters clamp this value, so onDraw can trust that it lies in 0..1.
     */
    private var fraction: Float = 0f
    var onSeekFraction: ((Float) -> Unit)? = null

    init {
        isClickable = true
        contentDescription = context.getString(R.string.fast_final_seek)
    }

    fun setFraction(value: Float) {
        // The callback is not invoked here, so an update from code does not come back through
        // onSeekFraction.
        fraction = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        info.className = "android.widget.SeekBar"
        info.rangeInfo = AccessibilityNodeInfo.RangeInfo.obtain(
            AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, 0f, 1f, fraction,
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar is 8dp tall, cut to whole pixels; at density 2.75 that is 22px, centred
        // vertically.
        val barHeight = (8 * resources.displayMetrics.density).toInt().toFloat()
        val top = (height - barHeight) / 2f
        val bottom = top + barHeight
        val radius = barHeight / 2f
        canvas.drawRoundRect(0f, top, width.toFloat(), bottom, radius, radius, backgroundPaint)
        // The fill runs from the left edge to width × fraction, so a fraction of 0 draws nothing.
        canvas.drawRoundRect(0f, top, width * fraction, bottom, radius, radius, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A width below 1 is replaced by 1, so the gradient never has the same start and end
        // point.
        progressPaint.shader = LinearGradient(
            0f, 0f, if (w < 1) 1f else w.toFloat(), 0f,
            intArrayOf(0xFF3CFF52.toInt(), 0xFF38D9A8.toInt(), 0xFF7182FF.toInt()),
            null,
            Shader.TileMode.CLAMP,
        )
    }

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP,
            -> {
                // The divisor becomes 1 when width is 0. For example, x = 150 on a 300px bar gives
                // 0.5, and dragging past either edge clamps to 0 or 1.
                val fraction = (event.x / if (width < 1) 1 else width).coerceIn(
                    0f,
                    1f,
                )
                this.fraction = fraction
                onSeekFraction?.invoke(fraction)
                invalidate()
                // Finishing a gesture counts as a click, so click listeners and accessibility
                // events fire once per touch.
                if (event.action == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        // Other actions, such as cancel, are not consumed.
        return false
    }

    override fun performClick(): Boolean {
        super.performClick()
        // The result is always reported as handled, whatever the superclass returns.
        return true
    }
}
