/*
 * Draws a pill-shaped auto-mode toggle with an optional spinner, a label and a status dot in one
 * row. Selection means on, isEnabled sets whether it looks usable, and isUpdating shows the
 * spinner. refreshAppearance turns these three flags into the background, colours, spinner state
 * and accessibility text. It runs once at the end of init and again on every drawable-state
 * change.
 */
package com.jalderel.ai.feature.create.fast.agent

import accessibility.AccessibilityHelper
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import compat.ColorResolver
import com.jalderel.ai.R
import ui.TextViewUtils

/** 带加载图标、文字和状态点的 Auto 模式开关。 */
internal class FastAgentAutoModeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0) {
    private val label = TextView(context)
    private val dot = AutoDotView(context)
    /**
     * The spinner starts hidden and has no spoken label; while updating, the state description
     * announces this instead.
     */
    private val spinner = FastAgentSpinningImageView(context).apply {
        visibility = GONE
        contentDescription = null
    }
    /**
     * Only refreshAppearance reads this flag, so a change shows up at the next refresh, such as
     * the one a drawable-state change triggers.
     */
    var isUpdating: Boolean = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        minimumWidth = dimenToPixels(R.dimen.fast_agent_chat_auto_width)
        isClickable = true
        isFocusable = true
        val horizontalPadding = dimenToPixels(R.dimen.fast_space_lg)
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        AccessibilityHelper.setupClickable(this)

        addView(
            spinner,
            LayoutParams(
                dimenToPixels(R.dimen.fast_agent_auto_spinner_size),
                dimenToPixels(R.dimen.fast_agent_auto_spinner_size),
            ).apply {
                marginEnd = dimenToPixels(R.dimen.fast_space_sm)
            },
        )

        label.apply {
            setText(R.string.fast_agent_auto_mode)
            includeFontPadding = false
            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
            // TextView.textSize takes sp, so the pixel dimension is divided by scaledDensity; for
            // example, 36px at scaledDensity 3 becomes 12sp.
            textSize = resources.getDimension(R.dimen.fast_text_caption_2_size) /
                resources.displayMetrics.scaledDensity
            TextViewUtils.setLineHeight(this, dimenToPixels(R.dimen.fast_text_caption_2_line_height))
        }
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        addView(
            dot,
            LayoutParams(
                dimenToPixels(R.dimen.fast_agent_auto_dot_touch_size),
                dimenToPixels(R.dimen.fast_agent_auto_dot_touch_size),
            ).apply {
                marginStart = dimenToPixels(R.dimen.fast_space_sm)
            },
        )
        refreshAppearance()
    }

    private fun dimenToPixels(id: Int): Int = resources.getDimensionPixelSize(id)

    internal fun refreshAppearance() {
        // Selection, not isEnabled, is the on/off flag. It picks the green-tinted surface, outline
        // and text, while the off surface and outline share the same faint white.
        val enabled = isSelected
        val background = ColorResolver.getColor(context,
            if (enabled) R.color.fast_agent_auto_selected_surface else R.color.fast_inverse_white_6,
        )
        val stroke = ColorResolver.getColor(context,
            if (enabled) R.color.fast_agent_auto_selected_outline else R.color.fast_inverse_white_6,
        )
        val corner = dimenToPixels(R.dimen.fast_component_radius_md).toFloat()

        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = corner
            setColor(background)
            setStroke(
                dimenToPixels(R.dimen.fast_agent_chat_outline_width),
                stroke,
            )
        }

        // The background is inset by fast_space_xs at the top and bottom but not at the sides, so
        // the pill is shorter than the view's touch height.
        val verticalInset = dimenToPixels(R.dimen.fast_space_xs)
        val bottomInset = dimenToPixels(R.dimen.fast_space_xs)
        val insetDrawable = InsetDrawable(
            gradientDrawable,
            0,
            verticalInset,
            0,
            bottomInset
        )

        setBackground(insetDrawable)

        val textColor = ColorResolver.getColor(context,
            if (enabled) R.color.fast_primary_green else R.color.fast_white_100,
        )
        label.setTextColor(textColor)
        dot.active = enabled
        dot.invalidate()
        // Both the spinner's visibility and its spinning follow isUpdating.
        spinner.visibility = if (isUpdating) VISIBLE else GONE
        spinner.setSpinImage(
            iconRes = R.drawable.ic_lucide_loader_circle,
            tintColor = R.color.fast_primary_green,
            spinning = isUpdating,
        )
        // A disabled view is drawn at half opacity but keeps its selection colours.
        alpha = if (isEnabled) 1f else 0.5f
        contentDescription = context.getString(
            if (enabled) R.string.fast_agent_auto_on else R.string.fast_agent_auto_off,
        )
        // Updating takes priority over on/off here, so a screen reader hears the updating text
        // even while the view is selected.
        ViewCompat.setStateDescription(
            this,
            context.getString(
                when {
                    isUpdating -> R.string.fast_agent_auto_updating
                    enabled -> R.string.fast_agent_auto_on
                    else -> R.string.fast_agent_auto_off
                },
            ),
        )
    }

    /**
     * setSelected and setEnabled both refresh drawable state, so this override keeps colours and
     * text in step without callers refreshing by hand.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        refreshAppearance()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // The view is reported as a checkable button whose checked flag is the selection, matching
        // the on/off content description.
        info.className = Button::class.java.name
        info.isCheckable = true
        info.isChecked = isSelected
        info.contentDescription = context.getString(
            if (isSelected) R.string.fast_agent_auto_on else R.string.fast_agent_auto_off,
        )
    }

}
