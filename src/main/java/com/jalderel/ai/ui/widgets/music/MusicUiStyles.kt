/*
 * Styles music picker views in code by setting dp sizes, background drawables, text colors and
 * text appearance. Every size goes through the dp extension, which scales by display density and
 * truncates. applyTextStyle applies the appearance style first and then overrides size, line
 * height and letter spacing, so the explicit values win. Tab selection reuses the switcher
 * styling.
 */
package com.jalderel.ai.ui.widgets.music

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalderel.ai.R
import app.theme.themeTokens
import app.theme.MusicPickerDimens
import app.theme.TextStyleSpec
import app.theme.TypeScale
import ui.TextViewUtils

object MusicUiStyles {
    fun applyTrimButtonStyle(button: TextView, width: Int, selected: Boolean) {
        // The button must already carry MarginLayoutParams, otherwise the cast throws. Reassigning
        // layoutParams makes the view pick up the new size.
        button.layoutParams = (button.layoutParams as ViewGroup.MarginLayoutParams).apply {
            this.width = width.dp(button)
            height = 32.dp(button)
        }
        button.setBackgroundResource(
            if (selected) R.drawable.bg_fast_music_trim_confirm else R.drawable.bg_fast_music_trim_secondary,
        )
        applyTextStyle(
            textView = button,
            spec = TypeScale.labelLarge,
            weight = TextWeight.REGULAR,
        )
        button.setTextColor(if (selected) Color.BLACK else Color.WHITE)
    }

    fun applyTextStyle(
        textView: TextView,
        spec: TextStyleSpec,
        weight: TextWeight,
    ) {
        // The appearance goes first because it may set its own size or spacing, which the lines
        // after it replace.
        textView.setTextAppearance(
            textView.context,
            when (weight) {
                TextWeight.REGULAR -> R.style.TextAppearance_Jalderel_Fast_Regular
                TextWeight.MEDIUM -> R.style.TextAppearance_Jalderel_Fast_Medium
                TextWeight.SEMIBOLD -> R.style.TextAppearance_Jalderel_Fast_SemiBold
            },
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spec.sizeSp.toFloat())
        // Line height is given in pixels. For example, 20 sp at scaled density 3.0 gives 60.
        TextViewUtils.setLineHeight(
            textView,
            (spec.lineHeightSp * textView.resources.displayMetrics.scaledDensity).toInt(),
        )
        textView.letterSpacing = 0f
    }

    fun applySwitcherStyle(textView: TextView, selected: Boolean) {
        textView.setBackgroundResource(
            if (selected) R.drawable.bg_fast_music_switcher_active else R.drawable.bg_fast_music_switcher_inactive,
        )
        textView.setTextColor(if (selected) 0xFF0A0C11.toInt() else 0x7AFFFFFF)
    }

    fun setSquareSize(size: Int, view: View) {
        // The view must already have layout params, otherwise the cast throws.
        view.layoutParams = (view.layoutParams as ViewGroup.LayoutParams).apply {
            width = size.dp(view)
            height = size.dp(view)
        }
    }

    /**
     * Truncates toward zero, so 10 dp at density 2.625 is 26.25 and becomes 26 px.
     */
    fun Int.dp(view: View): Int = (this * view.resources.displayMetrics.density).toInt()

    fun dpToPx(dp: Int, view: View): Int = dp.dp(view)

    fun setTabSelected(tab: TextView, selected: Boolean) = applySwitcherStyle(tab, selected)

    val defaultSpec: MusicPickerDimens = themeTokens
}
