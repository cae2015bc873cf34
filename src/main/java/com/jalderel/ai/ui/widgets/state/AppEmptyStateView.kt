/*
 * Builds, entirely in code, a centered vertical column for an empty screen: a rounded box holding
 * a tinted icon, a bold title, and a subtitle that stays hidden until text is supplied. All child
 * views are created and added once in init, and the order of the addView calls is their
 * top-to-bottom order on screen. Callers then only swap text through the two setters, while sizes
 * stay fixed in dp and are converted with the screen density.
 */
package com.jalderel.ai.ui.widgets.state

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * attrs has no default value here, so Kotlin callers must pass it explicitly, null included; XML
 * inflation supplies it.
 */
internal class AppEmptyStateView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {
    private val iconView: AppCompatImageView
    private val titleView: AppCompatTextView
    private val subtitleView: AppCompatTextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        val iconBox = FrameLayout(context).apply {
            background = ContextCompat.getDrawable(context, R.drawable.bg_app_empty_icon_box)
            layoutParams = LayoutParams(68.dp(), 68.dp())
        }
        iconView = AppCompatImageView(context).apply {
            // The 28dp icon is centered inside the 68dp box by the FrameLayout gravity, leaving
            // 20dp of box on every side.
            layoutParams = FrameLayout.LayoutParams(28.dp(), 28.dp(), Gravity.CENTER)
            setColorFilter(Color.parseColor("#3CFF52"))
        }
        iconBox.addView(iconView)
        addView(iconBox)

        titleView = AppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setTextColor(Color.WHITE)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            includeFontPadding = false
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 14.dp()
            }
        }
        addView(titleView)

        subtitleView = AppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(Color.parseColor("#8F98A3"))
            gravity = Gravity.CENTER
            includeFontPadding = false
            setLineSpacing(0f, 1.35f)
            visibility = GONE
            // A fixed 260dp width, rather than wrap_content, makes long subtitles wrap into
            // centered lines instead of widening the column.
            layoutParams = LayoutParams(260.dp(), LayoutParams.WRAP_CONTENT).apply {
                topMargin = 14.dp()
            }
        }
        addView(subtitleView)

        val actionView = AppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(Color.parseColor("#041106"))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            includeFontPadding = false
            background = ContextCompat.getDrawable(context, R.drawable.bg_cta_green_pill)
            visibility = GONE
            isClickable = true
            isFocusable = true
            layoutParams = LayoutParams(132.dp(), 42.dp()).apply {
                topMargin = 14.dp()
            }
        }
        addView(actionView)
    }

    fun setTitle(text: CharSequence) {
        titleView.text = text
    }

    /**
     * Null or empty text only hides the view, leaving any earlier text in place; because it is
     * GONE, its top margin also stops taking space.
     */
    fun setSubtitle(text: CharSequence?) {
        subtitleView.apply {
            if (text.isNullOrEmpty()) {
                visibility = GONE
            } else {
                this.text = text
                visibility = VISIBLE
            }
        }
    }

    /**
     * The product is truncated toward zero: with density 2.75, 68 becomes 187px and 14 becomes
     * 38px (from 38.5).
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density).toInt()
}
