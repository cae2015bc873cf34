/*
 * Builds a single-row loading indicator: a padded spinner in a square touch area, followed by a
 * FastAgentShinyTextView that fills the remaining width. Both children are internal so the owner
 * can set the text and spinning. The view starts hidden.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.jalderel.ai.R
import ui.TextViewUtils

internal class FastAgentRunLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0) {
    internal val shinyText = FastAgentShinyTextView(context)
    /**
     * The icon gets no content description, so it has no spoken label of its own.
     */
    internal val spinner = FastAgentSpinningImageView(context).apply {
        contentDescription = null
        setPadding(
            dimenToPixels(R.dimen.fast_space_xxs),
            dimenToPixels(R.dimen.fast_space_xxs),
            dimenToPixels(R.dimen.fast_space_xxs),
            dimenToPixels(R.dimen.fast_space_xxs),
        )
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val horizontalPadding = dimenToPixels(R.dimen.fast_space_xs)
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        addView(
            spinner,
            LayoutParams(
                dimenToPixels(R.dimen.fast_agent_run_icon_touch_size),
                dimenToPixels(R.dimen.fast_agent_run_icon_touch_size),
            ),
        )
        shinyText.apply {
            includeFontPadding = false
            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
            textSize = resources.getDimension(R.dimen.fast_text_caption_2_size) /
                resources.displayMetrics.scaledDensity
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Base and highlight colours are passed as resource ids, not as resolved colour ints.
            baseColor = R.color.fast_primary_green
            highlightColor = R.color.fast_primary_blue_soft
            updateGradient(width)
            TextViewUtils.setLineHeight(this, dimenToPixels(R.dimen.fast_text_caption_2_line_height))
        }
        // Width 0 with weight 1 gives the text all the space left after the spinner, and maxLines
        // 1 with END ellipsizing ends any overflow with an ellipsis.
        addView(
            shinyText,
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = dimenToPixels(R.dimen.fast_space_xs)
            },
        )
        // The view starts GONE, so nothing appears until the owner makes it visible.
        visibility = GONE
    }

    private fun dimenToPixels(id: Int): Int = resources.getDimensionPixelSize(id)
}
