package overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

/** A dark scrim drawn over its area; [fraction] is how far the fade has run (0 clear, 1 full). */
class FadeOverlay(context: Context) : View(context) {
    val overlay = ColorDrawable(Color.BLACK).apply { alpha = 0 }
    var fraction = 0f
        set(value) { field = value; overlay.alpha = (value * 255).toInt(); invalidate() }

    override fun onDraw(canvas: Canvas) {
        overlay.setBounds(0, 0, width, height)
        overlay.draw(canvas)
    }
}
