/*
 * A vertical row for one workspace step. It shows a single-line title with a chevron beside it and
 * a subtitle below, limited to two lines. Tapping the row toggles expanded, which removes the
 * subtitle's line limit and turns the chevron upside down. The state lives only in this view and
 * is changed only by its click listener.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import ui.TextViewUtils

class FastWorkspaceStepView(context: Context) : LinearLayout(context) {
    val titleView: TextView
    val subtitleView: TextView
    val chevronView: ImageView
    /**
     * Only the click listener keeps this in step with the views; assigning it directly changes
     * neither maxLines nor the chevron rotation.
     */
    var expanded: Boolean = false

    init {
        orientation = VERTICAL
        setPadding(dp(4), dp(6), dp(4), dp(6))
        titleView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
            setTextColor(ContextCompat.getColor(context, R.color.fast_white_72))
            // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_2_size))
            TextViewUtils.setLineHeightPx(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_2_line_height))
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        subtitleView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
            setTextColor(ContextCompat.getColor(context, R.color.fast_white_48))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_1_size))
            TextViewUtils.setLineHeightPx(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_1_line_height))
            includeFontPadding = false
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
        chevronView = ImageView(context).apply {
            setImageResource(R.drawable.ic_lucide_chevron_down)
            imageTintList = ContextCompat.getColorStateList(context, R.color.fast_white_72)
            // The chevron is decorative only, so its rotation is never announced to accessibility
            // services.
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        addView(
            LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // A zero width with weight 1 gives the title all the space left after the 16dp
                // chevron, so the title is ellipsized before it can push the chevron out.
                addView(titleView, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(chevronView, LayoutParams(dp(16), dp(16)))
            },
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        addView(
            subtitleView,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(4)
            }
        )
        setOnClickListener {
            expanded = !expanded
            // Int.MAX_VALUE removes the line limit while expanded, and collapsing puts back the
            // two-line limit.
            subtitleView.maxLines = if (expanded) Int.MAX_VALUE else 2
            chevronView.rotation = if (expanded) 180f else 0f
        }
    }

    /**
     * Truncates instead of rounding: at density 2.625, dp(6) = 15.75 becomes 15 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
