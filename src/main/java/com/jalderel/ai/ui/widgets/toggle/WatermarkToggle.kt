/*
 * Draws a two-state switch whose track background, check icon and thumb position follow isChecked.
 * Clicks never change the state themselves. They only call the listener registered with
 * setOnToggleRequestedListener, and the owner decides whether to assign isChecked. Each assignment
 * that changes the value runs refreshState. It swaps the track drawable and the icon at once and
 * slides the thumb by animating its start margin.
 */
package com.jalderel.ai.ui.widgets.toggle

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.jalderel.ai.R

/**
 * Watermark on/off toggle with an animated thumb.
 * A click only notifies the toggle-requested listener; the state changes through [isChecked].
 */
class WatermarkToggle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, 0) {

    private val trackView: FrameLayout
    internal val thumbView: FrameLayout
    private val checkIcon: ImageView

    var isChecked: Boolean = false
        set(value) {
            // Assigning the current value is ignored, so a running slide is not restarted.
            if (field == value) return
            field = value
            refreshState(animate = true)
        }

    private var onToggleRequestedListener: (() -> Unit)? = null

    private var thumbAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_watermark_toggle, this, true)
        trackView = findViewById(R.id.watermark_track)
        thumbView = findViewById(R.id.watermark_thumb)
        checkIcon = findViewById(R.id.watermark_check)

        setOnClickListener { onToggleRequestedListener?.invoke() }
        // The first placement snaps the thumb to the default unchecked inset without animating.
        refreshState(false)
    }

    fun setOnToggleRequestedListener(listener: () -> Unit) {
        onToggleRequestedListener = listener
    }

    private fun refreshState(animate: Boolean) {
        val targetX = if (isChecked) thumbOnMarginPx else thumbOffMarginPx
        val bgRes = if (isChecked) R.drawable.bg_watermark_track_on else R.drawable.bg_watermark_track_off
        trackView.setBackgroundResource(bgRes)
        checkIcon.visibility = if (isChecked) View.VISIBLE else View.GONE

        if (animate) {
            // Cancelling first and starting from the current margin lets a toggle during a running
            // slide reverse from where the thumb is, instead of jumping to an end.
            thumbAnimator?.cancel()
            val startX = (thumbView.layoutParams as LayoutParams).marginStart
            thumbAnimator = ValueAnimator.ofInt(startX, targetX).apply {
                duration = 150
                addUpdateListener {
                    val params = thumbView.layoutParams as LayoutParams
                    params.marginStart = it.animatedValue as Int
                    thumbView.layoutParams = params
                }
                start()
            }
        } else {
            val params = thumbView.layoutParams as LayoutParams
            params.marginStart = targetX
            thumbView.layoutParams = params
        }
    }

    /**
     * Both insets are read from resources on every call rather than cached.
     */
    private val thumbOffMarginPx: Int get() = resources.getDimensionPixelSize(R.dimen.fast_toggle_thumb_off_inset)
    private val thumbOnMarginPx: Int get() = resources.getDimensionPixelSize(R.dimen.fast_toggle_thumb_on_inset)
}
