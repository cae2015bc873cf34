package com.jalderel.ai.ui.widgets.prompt

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.jalderel.ai.spec.fast.prompt.PromptNode

/**
 * Draws one prompt resource as a rounded chip: its label, then a close mark at the end. The last
 * [closeHitWidth] pixels of the chip are the area that removes it.
 */
class ResourceChipSpan(
    val resource: PromptNode.Resource,
    private val density: Float,
    private val textSizePx: Float,
) : ReplacementSpan() {
    private val horizontalPadding = 8f * density
    private val closeWidth = 16f * density
    private val rect = RectF()

    /** Width of the close area at the chip's end. */
    val closeHitWidth: Float
        get() = closeWidth + horizontalPadding

    private fun chipPaint(base: Paint): Paint = Paint(base).apply { textSize = textSizePx }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val chipPaint = chipPaint(paint)
        if (fm != null) {
            val metrics = chipPaint.fontMetricsInt
            fm.ascent = metrics.ascent - (4 * density).toInt()
            fm.top = fm.ascent
            fm.descent = metrics.descent + (4 * density).toInt()
            fm.bottom = fm.descent
        }
        return (horizontalPadding + chipPaint.measureText(resource.label) + closeHitWidth).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        val chipPaint = chipPaint(paint)
        val width = getSize(paint, text, start, end, null).toFloat()
        rect.set(x, top + 2 * density, x + width, bottom - 2 * density)
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2E3A66.toInt() }
        canvas.drawRoundRect(rect, 8 * density, 8 * density, background)
        chipPaint.color = 0xFFFFFFFF.toInt()
        canvas.drawText(resource.label, x + horizontalPadding, y.toFloat(), chipPaint)
        canvas.drawText("×", x + width - closeHitWidth + horizontalPadding / 2, y.toFloat(), chipPaint)
    }
}
