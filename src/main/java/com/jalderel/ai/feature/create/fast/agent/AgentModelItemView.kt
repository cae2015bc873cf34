/*
 * A horizontal, clickable row for one model option, led by a round indicator: an outlined circle
 * on a frame, with a smaller dot centered inside it. createText builds styled label views but does
 * not add them to the row. updateSelection paints the row background, the ring and the dot for the
 * selected or unselected state, and setOptionSelected only forwards to it. init sets layout only,
 * so nothing is painted until updateSelection is called.
 */
package com.jalderel.ai.feature.create.fast.agent

import accessibility.AccessibilityHelper
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jalderel.ai.R
import compat.ColorResolver
import ui.TextViewUtils

class AgentModelItemView(context: Context) : LinearLayout(context) {
    val container = FrameLayout(context)
    val dot = View(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dimenPixels(R.dimen.fast_space_2xl), dimenPixels(R.dimen.fast_space_md), dimenPixels(R.dimen.fast_space_2xl), dimenPixels(R.dimen.fast_space_md))
        isClickable = true
        isFocusable = true
        AccessibilityHelper.applyTo(this)
        // The dot is centered in a frame sized by the indicator dimension, so the ring drawn on
        // the frame's background surrounds it.
        container.addView(dot, FrameLayout.LayoutParams(dimenPixels(R.dimen.fast_agent_model_dot_size), dimenPixels(R.dimen.fast_agent_model_dot_size), Gravity.CENTER))
        addView(container, LayoutParams(dimenPixels(R.dimen.fast_agent_model_indicator_size), dimenPixels(R.dimen.fast_agent_model_indicator_size)))
    }

    fun colorOf(res: Int) = ColorResolver.getColor(context, res)
    fun dimenPixels(res: Int) = resources.getDimensionPixelSize(res)

    /**
     * When primary is true the label gets the medium style with body_1 size and line height;
     * otherwise it gets the regular style with caption_2. The size is set in raw pixels, so the
     * dimension is not scaled again. color is a color resource id, resolved through colorOf.
     */
    fun createText(color: Int, label: String, primary: Boolean) = TextView(context).apply {
        text = label
        includeFontPadding = false
        setTextAppearance(if (primary) R.style.TextAppearance_Jalderel_Fast_Medium else R.style.TextAppearance_Jalderel_Fast_Regular)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(if (primary) R.dimen.fast_text_body_1_size else R.dimen.fast_text_caption_2_size))
        TextViewUtils.setLineHeight(this, dimenPixels(if (primary) R.dimen.fast_text_body_1_line_height else R.dimen.fast_text_caption_2_line_height))
        setTextColor(colorOf(color))
    }

    fun setOptionSelected(selected: Boolean) = updateSelection(selected)

    fun updateSelection(selected: Boolean) {
        isSelected = selected
        // Unselected rows have no background at all, and selected rows get a light blue fill.
        background = if (selected) GradientDrawable().apply { setColor(colorOf(R.color.fast_primary_blue_10)) } else null
        container.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // A selected ring is filled and stroked in blue; an unselected ring is transparent
            // with a faint white outline.
            setColor(if (selected) colorOf(R.color.fast_primary_blue) else colorOf(R.color.fast_transparent))
            setStroke(dimenPixels(R.dimen.fast_outline_width), if (selected) colorOf(R.color.fast_primary_blue) else colorOf(R.color.fast_white_32))
        }
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(colorOf(R.color.fast_white_100))
        }
        // Hidden dot keeps its space so the indicator does not shift.
        dot.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
}
