/*
 * Builds a static, decorative waveform as a horizontal row of rounded colored bars, created in
 * code during init. Each entry in WAVE_BARS becomes one bar, using the entry's height resource and
 * color resource. All bars share the same width and corner radius, and each bar after the first is
 * offset by a fixed gap. The view does not animate or change after it is constructed.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

internal class FastReviewWaveformView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        // Centering vertically lines bars of different heights up on a shared middle axis, which
        // produces the waveform silhouette instead of aligning them at the top.
        gravity = Gravity.CENTER_VERTICAL
        WAVE_BARS.forEachIndexed { index, style ->
            val bar = View(context).apply {
                background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(context, style.colorRes))
                    // All bars use the same corner radius, so the short bars look like pills.
                    cornerRadius = resources.getDimensionPixelSize(R.dimen.fast_radius_xxs).toFloat()
                }
            }
            val width = resources.getDimensionPixelSize(R.dimen.fast_agent_chat_review_wave_bar_width)
            val height = resources.getDimensionPixelSize(style.heightRes)
            addView(
                bar,
                LayoutParams(width, height).apply {
                    // The gap goes only between bars, so the row width is 6 bar widths plus 5
                    // gaps; with 4 px bars and a 2 px gap that is 24 + 10 = 34 px.
                    if (index > 0) {
                        marginStart = resources.getDimensionPixelSize(R.dimen.fast_agent_chat_review_wave_gap)
                    }
                }
            )
        }
    }

    private companion object {
        /**
         * The bars appear left to right in this order, with heights short, tall, medium, tall,
         * medium, short, and colors alternating between the green and blue tones.
         */
        val WAVE_BARS = listOf(
            FastAgentBarStyle(R.dimen.fast_agent_chat_review_wave_bar_short, R.color.fast_primary_green),
            FastAgentBarStyle(R.dimen.fast_agent_chat_review_wave_bar_tall, R.color.fast_primary_green_soft),
            FastAgentBarStyle(R.dimen.fast_agent_chat_review_wave_bar_medium, R.color.fast_primary_blue_soft),
            FastAgentBarStyle(R.dimen.fast_agent_chat_review_wave_bar_tall, R.color.fast_primary_blue),
            FastAgentBarStyle(R.dimen.fast_agent_chat_review_wave_bar_medium, R.color.fast_primary_green_soft),
            FastAgentBarStyle(R.dimen.fast_agent_chat_review_wave_bar_short, R.color.fast_primary_green)
        )
    }
}
