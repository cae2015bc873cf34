/*
 * Builds a fixed panel in code: a styled title TextView and an empty vertical LinearLayout, both
 * added to this ConstraintLayout and then pinned to the parent edges in one ConstraintSet pass.
 * Callers fill the exposed container with rows. The panel's minimum height, background and every
 * offset come from dimension and drawable resources. The constraints can only be set after both
 * views are added, because the set is cloned from the current children.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.jalderel.ai.R
import androidx.core.content.ContextCompat
import ui.TextViewUtils

class CreativeBriefPaletteView(context: Context) : ConstraintLayout(context) {
    /**
     * Converts a dimension resource to whole pixels; it is used for every margin, the line height
     * and the minimum height below.
     */
    fun dimenPixelSize(@DimenRes dimenRes: Int): Int =
        resources.getDimensionPixelSize(dimenRes)

    /**
     * Vertical holder for row views, left empty here. It is anchored to the parent's top at its
     * own offset, not below the title, so its top margin alone sets where the rows start.
     */
    val textContainer: LinearLayout

    init {
        val titleView = TextView(context).apply {
            // An id is needed because ConstraintSet addresses views only by id.
            id = View.generateViewId()
            setText(R.string.fast_creative_brief_color)
            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
            setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
            // The size is read as raw pixels and applied with COMPLEX_UNIT_PX, so it is not scaled
            // a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
            TextViewUtils.setLineHeight(this, dimenPixelSize(R.dimen.fast_text_body_1_line_height))
            includeFontPadding = false
        }
        textContainer = LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
        }

        minimumHeight = dimenPixelSize(R.dimen.fast_creative_brief_palette_height)
        background = ContextCompat.getDrawable(context, R.drawable.bg_fast_creative_brief_inner)

        // MATCH_CONSTRAINT width makes each child span the space between its start and end margins
        // once the constraints below are applied.
        addView(titleView, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))
        addView(textContainer, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))

        ConstraintSet().apply {
            // Cloning copies the children that were already added, so the connections below extend
            // their layout params instead of starting from empty ones.
            clone(this@CreativeBriefPaletteView)
            connect(
                titleView.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                dimenPixelSize(R.dimen.fast_creative_brief_inner_padding_horizontal)
            )
            connect(
                titleView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                dimenPixelSize(R.dimen.fast_creative_brief_palette_title_top)
            )
            connect(
                titleView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dimenPixelSize(R.dimen.fast_creative_brief_inner_padding_horizontal)
            )
            connect(
                textContainer.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                dimenPixelSize(R.dimen.fast_creative_brief_inner_padding_horizontal)
            )
            connect(
                textContainer.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                dimenPixelSize(R.dimen.fast_creative_brief_palette_rows_top)
            )
            connect(
                textContainer.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dimenPixelSize(R.dimen.fast_creative_brief_inner_padding_horizontal)
            )
            // With top and bottom both tied to the parent and the default vertical bias, the
            // container is centred between its two margins whenever the minimum height leaves
            // spare room.
            connect(
                textContainer.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dimenPixelSize(R.dimen.fast_space_xl)
            )
            getConstraint(textContainer.id).layout.horizontalWeight = 0f
            applyTo(this@CreativeBriefPaletteView)
        }
    }
}
