/*
 * Builds a horizontal row of four thin bars with different heights and drawables, then animates
 * their vertical scale while the view is attached to a window. Each attach cancels and drops any
 * earlier animators before starting one new animator per bar, and detach cancels and clears them,
 * so animation runs only while attached. The bars share one period but start with staggered
 * delays, which makes the pulse travel along the row.
 */
package com.jalderel.ai.ui.widgets.chat

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.chat.items.WaveBarSpec
import com.jalderel.ai.R

/**
 * Row of colored bars that pulse in sequence while attached to a window.
 */
class LoadingWaveView constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {

    /**
     * Heights are in dp. List order sets both the left-to-right order of the bars and the order of
     * their start delays.
     */
    private val bars = listOf(
        WaveBarSpec(12, R.drawable.bg_wave_bar_green),
        WaveBarSpec(18, R.drawable.bg_wave_bar_purple),
        WaveBarSpec(10, R.drawable.bg_wave_bar_light_purple),
        WaveBarSpec(16, R.drawable.bg_wave_bar_green),
    )

    private val barViews = ArrayList<View>(bars.size)
    private val animators = ArrayList<ValueAnimator>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val barWidthPx = dp(4f)
        val gapPx = dp(4f)

        for ((idx, spec) in bars.withIndex()) {
            val bar = View(context)
            bar.background = ContextCompat.getDrawable(context, spec.drawableRes)
            val lp = LayoutParams(barWidthPx, (spec.heightDp * resources.displayMetrics.density).toInt())
            // Only bars after the first get a start margin, so four 4 dp bars with 4 dp gaps span
            // 28 dp.
            if (idx > 0) lp.marginStart = gapPx
            bar.layoutParams = lp
            addView(bar)
            barViews += bar
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing first keeps a second attach from leaving the earlier animators running
        // alongside the new ones.
        animators.forEach { it.cancel() }
        animators.clear()

        barViews.forEachIndexed { i, bar ->
            ValueAnimator.ofFloat(0.6f, 1.2f).apply {
                duration = 600L
                // Each bar scales from 0.6 to 1.2 of its height over 600 ms and reverses forever.
                // Bar i waits 150 ms × i, so the fourth bar starts 450 ms after the first.
                startDelay = 150L * i
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    bar.scaleY = it.animatedValue as Float
                    bar.invalidate()
                }
                animators += this
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animators.forEach { it.cancel() }
        animators.clear()
    }

    private fun dp(v: Float): Int =
        (v * resources.displayMetrics.density).toInt()
}
