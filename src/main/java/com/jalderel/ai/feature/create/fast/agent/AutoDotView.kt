/*
 * Draws a filled circle centred in the view, sized by a dimension resource. It is green while
 * active is true and uses an off colour otherwise.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

class AutoDotView(context: Context) : View(context) {

    /**
     * Only onDraw reads this, and setting it does not call invalidate, so the new colour appears
     * at the next redraw.
     */
    var active: Boolean = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val diameter = resources.getDimension(R.dimen.fast_agent_auto_dot_size)
        val left = (width - diameter) / 2f
        val top = (height - diameter) / 2f

        paint.style = Paint.Style.FILL
        paint.strokeWidth = resources.getDimension(R.dimen.fast_agent_auto_dot_stroke)
        paint.color = ContextCompat.getColor(context, if (active) R.color.fast_primary_green else R.color.fast_agent_auto_dot_off)
        canvas.drawOval(RectF(left, top, left + diameter, top + diameter), paint)
    }

}
