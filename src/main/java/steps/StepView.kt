/*
 * Paints a single rounded bar whose fill colour is chosen from status on every draw.
 */
package steps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/** One rounded segment of the step bar, coloured by its [status]. */
class StepView(context: Context) : View(context) {

    /**
     * Setting this does not call invalidate, so the caller must redraw to show it.
     */
    var status: StepStatus = StepStatus.PENDING

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = when (status) {
            StepStatus.CURRENT -> 0xFF3CFF52.toInt()
            StepStatus.COMPLETED -> 0xFF7182FF.toInt()
            StepStatus.PENDING -> 0xFF3A3A48.toInt()
        }
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        // Half the height makes both ends fully round: an 8px-high bar gets 4px corners.
        val radius = height / 2f
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
