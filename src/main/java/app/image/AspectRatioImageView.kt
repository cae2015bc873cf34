/*
 * Draws its drawable either normally or stretched by a width:height pair. setAspectRatio clamps
 * both values to at least 1, picks FIT_CENTER for 1:1 and FIT_XY otherwise, and redraws only when
 * the pair changes. onDraw keeps the default drawing for 1:1, a missing drawable or a zero-sized
 * view, and otherwise sets the drawable's bounds itself inside a clip to the view.
 */
package app.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import java.lang.Math

import kotlin.math.max

class AspectRatioImageView(context: Context) : AppCompatImageView(context, null, 0) {
    var ratioWidth = 1
    var ratioHeight = 1

    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
        clipToOutline = true
    }

    /**
     * Null, zero or negative values become 1, so 1:1 is also the reset state.
     */
    fun setAspectRatio(width: Int?, height: Int?) {
        val nextWidth = if (width != null && width >= 1) width else 1
        val nextHeight = if (height != null && height >= 1) height else 1
        if (ratioWidth == nextWidth && ratioHeight == nextHeight) {
            return
        }
        ratioWidth = nextWidth
        ratioHeight = nextHeight
        scaleType = if (ratioWidth <= 1 && ratioHeight <= 1) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.FIT_XY
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable
        if (drawable == null || width <= 0 || height <= 0) {
            super.onDraw(canvas)
            return
        }
        if (ratioWidth <= 1 && ratioHeight <= 1) {
            super.onDraw(canvas)
            return
        }
        val scale = 1.0526316f
        // Width is scaled by ratioHeight and height by ratioWidth. For example, a 190x100 view at
        // 2:1 gets bounds 200 wide (round(190*1*1.0526316)) and 211 high (round(100*2*1.0526316)),
        // starting at left round(-5.0)=-5.
        val scaledWidth = Math.round(width * ratioHeight * scale)
        val scaledHeight = Math.round(height * ratioWidth * scale)
        val left = Math.round(-width * 0.026315792f)
        val top = Math.round(-height * 0.026315792f)
        canvas.save()
        canvas.clipRect(0, 0, width, height)
        drawable.setBounds(left, top, left + max(1, scaledWidth), top + max(1, scaledHeight))
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        invalidate()
    }
}
