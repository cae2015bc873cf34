package com.jalderel.ai.feature.create.fast.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.jalderel.ai.R

/**
 * Full-screen overlay of the fast-create guide: a dimmed [spotlight] with a hole over the target
 * view and the [tooltip] beside it (below a button, above a text input when it fits).
 */
class FastGuideOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** The scrim; [highlightRect] (overlay coordinates) is cut out, grown by [revealProgress] 0..1. */
    class Spotlight(context: Context) : View(context) {
        var highlightRect: RectF? = null
        var revealProgress: Float = 0f
        private val scrimPaint = Paint().apply { color = context.getColor(R.color.fast_guide_scrim) }
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

        init {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), scrimPaint)
            val rect = highlightRect ?: return
            val progress = revealProgress.coerceIn(0f, 1f)
            if (progress == 0f) return
            // The hole opens from the rect's centre to its full size.
            val halfW = rect.width() / 2f * progress
            val halfH = rect.height() / 2f * progress
            val radius = resources.getDimension(R.dimen.fast_guide_spotlight_radius)
            canvas.drawRoundRect(rect.centerX() - halfW, rect.centerY() - halfH, rect.centerX() + halfW, rect.centerY() + halfH, radius, radius, clearPaint)
        }
    }

    val spotlight = Spotlight(context)
    val tooltip = GuideTooltipView(context)

    private var target: View? = null
    private var placement: GuidePlacement = GuidePlacement.BUTTON

    init {
        addView(spotlight, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(tooltip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setBackgroundColor(Color.TRANSPARENT)
    }

    /** Points the spotlight at [view] (null clears it); call [updatePosition] once both are laid out. */
    fun setTarget(view: View?, placement: GuidePlacement) {
        target = view
        this.placement = placement
        if (view == null) {
            spotlight.highlightRect = null
            spotlight.invalidate()
        }
    }

    /**
     * Moves the hole over the target's current bounds (padded by the spotlight padding) and puts the
     * tooltip below it for a button, above it for an input (below when there is no room above); does
     * nothing without a target.
     */
    fun updatePosition() {
        val view = target ?: return
        val overlayPos = IntArray(2).also { getLocationInWindow(it) }
        val targetPos = IntArray(2).also { view.getLocationInWindow(it) }
        val pad = resources.getDimension(R.dimen.fast_guide_spotlight_padding)
        val left = (targetPos[0] - overlayPos[0]).toFloat()
        val top = (targetPos[1] - overlayPos[1]).toFloat()
        val rect = RectF(left - pad, top - pad, left + view.width + pad, top + view.height + pad)
        spotlight.highlightRect = rect
        spotlight.revealProgress = 1f
        spotlight.invalidate()
        val gap = resources.getDimension(R.dimen.fast_guide_tooltip_gap)
        tooltip.translationY = when (placement) {
            GuidePlacement.BUTTON -> rect.bottom + gap
            GuidePlacement.INPUT -> (rect.top - gap - tooltip.height).takeIf { it >= 0f } ?: (rect.bottom + gap)
        }
    }
}
