package views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

/** A filled rounded rectangle whose corner [radius] is animated; [bounds] is the area it redraws. */
class AnimatedRadiusView(context: Context) : View(context) {
    var radius = 0f
    val bounds = Rect()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        bounds.set(0, 0, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(bounds)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
