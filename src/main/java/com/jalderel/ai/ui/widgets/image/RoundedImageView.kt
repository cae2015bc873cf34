/*
 * An ImageView that crops its image to fill the view and clips it to rounded corners through
 * Material's shape appearance model. At construction it reads the first attribute of
 * ThemeAttributes.shapeAttrs as a dimension. setCornerRadiusPx can later replace the shape with
 * one whose four corners share a single radius.
 */
package com.jalderel.ai.ui.widgets.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import app.ui.attrs.ThemeAttributes

/**
 * 圆角 ImageView。
 */
class RoundedImageView(
    context: Context,
    attrs: AttributeSet?
) : ShapeableImageView(context, attrs) {

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        // 先读 AttributeSet 里的圆角尺寸
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, ThemeAttributes.shapeAttrs)
            try {
                val radius = ta.getDimension(0, 0f)
                // A missing or zero dimension leaves the default shape untouched.
                if (radius > 0f) setCornerRadiusPx(radius)
            } finally {
                // The typed array must be recycled even if reading throws, hence the finally.
                ta.recycle()
            }
        }
    }

    fun setCornerRadiusPx(radiusPx: Float) {
        // Rounded treatment on all four corners, plain edges.
        val model = ShapeAppearanceModel.builder()
            .setAllCorners(CornerFamily.ROUNDED, radiusPx)
            .build()
        setShapeAppearanceModel(model)
    }
}
