package com.jalderel.ai.ui.widgets.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import c8.b_2
import app.media.compat.e_2
import app.media.compat.k_2
import app.media.compat.l_2
import app.ui.attrs.ThemeAttributes

/**
 * 圆角 ImageView。
 */
class RoundedImageView(
    context: Context,
    attrs: AttributeSet?
) : b_2(context, attrs) {

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        // 先读 AttributeSet 里的圆角尺寸
        attrs?.let {
            // Only index 0 of shapeAttrs is read. Recycling in finally frees the array even if
            // reading throws.
            val ta = context.obtainStyledAttributes(it, ThemeAttributes.shapeAttrs)
            try {
                val radius = ta.getDimension(0, 0f)
                // A radius of zero or less leaves the default shape.
                if (radius > 0f) setCornerRadiusPx(radius)
            } finally {
                ta.recycle()
            }
        }
    }

    /**
     * radiusPx is used unchanged in four fields with no density conversion, so callers must pass
     * pixels.
     */
    fun setCornerRadiusPx(radiusPx: Float) {
        val model = l_2(0).apply {
            a = k_2()
            b = k_2()
            c = k_2()
            d = k_2()
            e = k8.a_2(radiusPx)
            f = k8.a_2(radiusPx)
            g = k8.a_2(radiusPx)
            h = k8.a_2(radiusPx)
            i = e_2()
            j = e_2()
            k = e_2()
            l = e_2()
        }
        setShapeAppearanceModel(model)
    }
}
