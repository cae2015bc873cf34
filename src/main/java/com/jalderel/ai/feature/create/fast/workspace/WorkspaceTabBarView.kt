/*
 * Which constructor runs decides the mode, and the mode fixes what the two untyped fields hold. In
 * mode 0 they hold the title and status TextViews, which bindSceneCard fills. In mode 1 they hold
 * a ValueAnimator and the TabLayout, and the tab views are this layout's children, looked up by
 * index. In that mode onMeasure sizes the tabs, onLayout snaps or re-targets the indicator, and
 * the move and animate methods set the indicator drawable's horizontal bounds. draw then sets its
 * vertical bounds and paints it beneath the children. Each method casts these fields to its own
 * mode's types, so calling it on a view of the other mode throws ClassCastException.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastViewClickListener
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import android.graphics.RectF
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.ui.tabs.IndicatorUpdateListener
import kotlin.math.max

/**
 * Either the workspace header row (title, status chip and close button, mode 0) or,
 * when built around a [TabLayout], the strip that hosts the tabs and draws the
 * sliding selection indicator (mode 1).
 */
class WorkspaceTabBarView : LinearLayout {
    /**
     * The result is truncated, not rounded: at density 2.75, 25.dp gives 68.75, which becomes 68
     * px.
     */
    val Int.dp: Int get() = (this@WorkspaceTabBarView.resources.displayMetrics.density * this).toInt()

    /**
     * In mode 0 this is the title TextView. In mode 1 it is the animator that drives indicator
     * slides, and it stays null until the first animated move.
     */
    private var animatorOrLabel: Any? = null
    /**
     * In mode 0 this is the status chip TextView. In mode 1 it is the TabLayout whose
     * tabSelectedIndicator drawable this view positions and paints.
     */
    private var indicatorOrStatusView: Any? = null

    /**
     * Builds the header row: a weighted group holding the title and status chip, followed by the
     * fixed-size close button that calls onClose when clicked.
     */
    constructor(context: Context, onClose: () -> Unit) : super(context) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(16.dp, 16.dp, 16.dp, 8.dp)

        addView(
            LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                val titlePrimaryView =
                    TextView(context).apply {
                        includeFontPadding = false
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
                        setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.fast_white_100))
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimension(R.dimen.fast_text_title_2_size),
                        )
                        androidx.core.widget.TextViewCompat.setLineHeight(
                            this,
                            resources.getDimensionPixelSize(R.dimen.fast_text_title_2_line_height)
                        )
                    }.also { animatorOrLabel = it }
                // A zero width with weight 1 lets the title take whatever space the chip leaves,
                // and a long title is cut with an ellipsis at its end.
                titlePrimaryView.run { addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
                val statusView =
                    TextView(context).apply {
                        includeFontPadding = false
                        gravity = Gravity.CENTER
                        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                        setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.fast_white_72))
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimension(R.dimen.fast_text_body_2_size),
                        )
                        androidx.core.widget.TextViewCompat.setLineHeight(
                            this,
                            resources.getDimensionPixelSize(R.dimen.fast_text_body_2_line_height)
                        )
                        setPadding(
                            resources.getDimensionPixelSize(R.dimen.fast_space_sm),
                            0,
                            resources.getDimensionPixelSize(R.dimen.fast_space_sm),
                            0,
                        )
                        background = createRoundedBackground(R.color.fast_surface_s2)
                    }.also { indicatorOrStatusView = it }
                statusView.run {
                    addView(
                        this,
                        LayoutParams(LayoutParams.WRAP_CONTENT, 25.dp).apply {
                            marginStart = 10.dp
                        },
                    )
                }
            },
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
        )
        val imageButton =
            ImageButton(context).apply {
                setImageResource(R.drawable.ic_lucide_x)
                contentDescription = context.getString(R.string.fast_workspace_close)
                setOnClickListener(
                    FastViewClickListener(11, onClose),
                )
                imageTintList = ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.fast_white_100))
                background = createRoundedBackground(R.color.fast_surface_secondary_alpha)
                setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            }
        addView(
            imageButton,
            LayoutParams(32.dp, 32.dp),
        )
        // The button's hit rect is only valid after layout, so before layout the enlargement is
        // handed to a LayoutChangeListener; otherwise it is applied at once.
        if (!isLaidOut || isLayoutRequested) {
            addOnLayoutChangeListener(LayoutChangeListener(this, imageButton))
        } else {
            updateTouchArea(this, imageButton)
        }
    }
    /**
     * Property initialisers run before each secondary constructor's body, so the tab constructor's
     * mode = 1 overrides this default.
     */
    private var mode: Int = DEFAULT_MODE
    /** Mode 1: the tab the indicator targets; -1 until the first layout. */
    private var indicatorPosition = -1

    /**
     * Turns this view into a tab strip. setWillNotDraw(false) is needed so the overridden draw
     * runs and can paint the indicator.
     */
    constructor(layout: TabLayout, context: Context) : super(context) {
        mode = 1
        indicatorOrStatusView = layout
        setWillNotDraw(false)
    }

    /**
     * Rounded rectangle with 8dp corners and a 1dp outline stroke, filled with the given colour.
     */
    fun createRoundedBackground(colorRes: Int): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = 8.dp.toFloat()
            setColor(androidx.core.content.ContextCompat.getColor(context, colorRes))
            setStroke(1.dp, androidx.core.content.ContextCompat.getColor(context, R.color.fast_outline_base))
        }

    /**
     * Moves the indicator horizontally between two views by positionOffset. With the title
     * spanning 0–100 and the end view spanning 100–180, an offset of 0.5 gives bounds 50–140. Only
     * left and right change; top and bottom keep whatever draw last set.
     */
    fun updateIndicator(
        selectedTitle: View?,
        selectedIcon: View?,
        positionOffset: Float,
    ) {
        val layout = indicatorOrStatusView as TabLayout
        if (selectedTitle != null && selectedTitle.width > 0) {
            val end = selectedIcon ?: selectedTitle
            val drawable = layout.tabSelectedIndicator
            drawable.setBounds((selectedTitle.left + (end.left - selectedTitle.left) * positionOffset).toInt(), drawable.bounds.top, (selectedTitle.right + (end.right - selectedTitle.right) * positionOffset).toInt(), drawable.bounds.bottom)
        } else {
            // Left and right of -1 give a zero width, which draw treats as "do not paint", so the
            // indicator is hidden.
            val drawable = layout.tabSelectedIndicator
            drawable.setBounds(-1, drawable.bounds.top, -1, layout.tabSelectedIndicator.bounds.bottom)
        }
        postInvalidateOnAnimation()
    }

    /**
     * Snaps the indicator to a tab without animation and records it as the target. If no child
     * exists at that index, the empty rect gives zero width, and draw then skips the indicator.
     */
    fun moveIndicatorTo(position: Int) {
        val tabLayout = indicatorOrStatusView as TabLayout
        val selectedTitle = getChildAt(position)
        val drawable = tabLayout.tabSelectedIndicator
        val rect = selectedTitle?.let { RectF(it.left.toFloat(), it.top.toFloat(), it.right.toFloat(), it.bottom.toFloat()) } ?: RectF()
        drawable.setBounds(rect.left.toInt(), drawable.bounds.top, rect.right.toInt(), drawable.bounds.bottom)
        indicatorPosition = position
    }

    /**
     * Starts or re-targets a slide from the selected tab to position. A request for the tab
     * already targeted does nothing. The duration is only used when a new animator is started.
     */
    fun animateIndicatorTo(
        position: Int,
        duration: Int,
        fromScrollGesture: Boolean,
    ) {
        val layout = indicatorOrStatusView as TabLayout
        if (indicatorPosition == position) return
        val s = getChildAt(layout.selectedTabPosition)
        val endChild = getChildAt(position)
        // If the target tab view does not exist, the indicator snaps to the selected tab instead.
        if (endChild == null) {
            moveIndicatorTo(layout.selectedTabPosition)
            return
        }
        indicatorPosition = position
        val indicatorUpdateListener = IndicatorUpdateListener(this, s, endChild)
        // The true branch cancels any slide in progress and starts a fresh 0→1 animation. The
        // false branch keeps the running animator's timing and only swaps in a listener built from
        // the current child views.
        if (fromScrollGesture) {
            (animatorOrLabel as ValueAnimator?)?.cancel()
            val valueAnimatorCompat = ValueAnimator()
            animatorOrLabel = valueAnimatorCompat
            valueAnimatorCompat.interpolator = FastOutSlowInInterpolator()
            valueAnimatorCompat.duration = duration.toLong()
            valueAnimatorCompat.setFloatValues(0f, 1f)
            valueAnimatorCompat.addUpdateListener(indicatorUpdateListener)
            valueAnimatorCompat.start()
        } else {
            (animatorOrLabel as ValueAnimator).removeAllUpdateListeners()
            (animatorOrLabel as ValueAnimator).addUpdateListener(indicatorUpdateListener)
        }
    }

    /**
     * Mode 0 only. It shows the card title and, for the canonical card, a localised status chip.
     */
    fun bindSceneCard(
        card: FastWorkspaceContentCard,
        canonical: Boolean,
    ) {
        val bodyView = animatorOrLabel as TextView
        val statusView = indicatorOrStatusView as TextView
        bodyView.text = card.title
        // For a non-canonical card, only the title is shown and the chip is cleared and removed
        // from layout.
        if (!canonical) {
            statusView.text = ""
            statusView.visibility = GONE
            return
        }
        // Cases are matched on the normalised form, so "In-Progress " and "in progress" both
        // become "in_progress". The fallback, however, formats the raw text.
        val status = normalizeStatus(card.status)
        statusView.text = when (status) {
            "queued", "pending", "loading" -> context.getString(R.string.mv_wizard_status_pending)
            "submitted", "running", "generating", "retrying" -> context.getString(R.string.mv_chat_loading_label)
            "succeeded", "complete", "completed", "success", "approved" -> context.getString(R.string.mv_wizard_status_success)
            "failed", "error", "retry_required", "stale" -> context.getString(R.string.task_status_failed)
            "ready" -> context.getString(R.string.video_clips_status_ready)
            "empty" -> context.getString(R.string.empty_state_no_content)
            "" -> ""
            else -> (card.status ?: "").trim().replace('-', ' ').replace('_', ' ').split(' ')
                .filter(String::isNotBlank).joinToString(" ") {
                    // Fallback example: "in-progress" is split into "in" and "progress" and joined
                    // as "In Progress".
                    it.lowercase(Locale.ROOT).replaceFirstChar { char -> char.uppercase(Locale.ROOT) }
                }
        }

        // The statuses that get the failed label are also drawn in the danger colour.
        val colorRes = if (status in setOf("failed", "error", "stale", "retry_required")) {
            R.color.fast_danger_high
        } else {
            R.color.fast_white_72
        }
        statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, colorRes))
        // A blank or null status produces empty text, so the chip is hidden rather than shown as
        // an empty pill.
        statusView.visibility = if (statusView.text.isNotBlank()) VISIBLE else GONE
    }

    /**
     * In mode 1, with an exact width and centred or auto tabs, all visible tabs are given the
     * width of the widest one when they fit. Otherwise the TabLayout is switched to fill gravity.
     */
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        if (mode != 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val layout = indicatorOrStatusView as TabLayout
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only an exact width gives a real width to compare the tabs against.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) return
        var changed = false
        if (layout.tabGravity == TabLayout.GRAVITY_CENTER || layout.tabMode == TabLayout.MODE_AUTO) {
            val childCount = childCount
            var maxTabWidth = 0
            for (childIndex in 0 until childCount) {
                val child = getChildAt(childIndex)
                if (child.visibility == VISIBLE) {
                    maxTabWidth = max(maxTabWidth, child.measuredWidth)
                }
            }
            // If no visible tab has any width yet, there is nothing to equalise.
            if (maxTabWidth <= 0) return
            val fallbackPadding = 16.dp
            // At density 1, with a 400 px width there are 368 px to use. Three tabs at most 100 px
            // wide need 300 px, so each gets a fixed 100 px; four would need 400 px, which
            // triggers fill gravity.
            if (childCount * maxTabWidth <= measuredWidth - fallbackPadding * 2) {
                for (childIndex in 0 until childCount) {
                    val lp = getChildAt(childIndex).layoutParams as LinearLayout.LayoutParams
                    if (lp.width != maxTabWidth || lp.weight != 0f) {
                        lp.width = maxTabWidth
                        lp.weight = 0f
                        changed = true
                    }
                }
            } else {
                layout.tabGravity = TabLayout.GRAVITY_FILL
                requestLayout()
                changed = true
            }
            // The children are measured again in the same pass so the new widths or gravity take
            // effect now.
            if (changed) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
        if (mode != 1) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        val layout = indicatorOrStatusView as TabLayout
        super.onLayout(changed, l, t, r, b)
        // While a slide is running, the animation is re-targeted to the selected tab using the
        // freshly laid-out children. Otherwise the indicator is snapped into place.
        val animator = animatorOrLabel as ValueAnimator?
        if (animator != null && animator.isRunning) {
            animateIndicatorTo(layout.selectedTabPosition, -1, false)
        } else {
            // On the first layout, the indicator adopts the TabLayout's selected tab.
            if (indicatorPosition == -1) {
                indicatorPosition = layout.selectedTabPosition
            }
            moveIndicatorTo(indicatorPosition)
        }
    }

    /**
     * Mode 1 computes the indicator's vertical bounds from the indicator gravity, paints the
     * indicator, and then draws the children on top of it.
     */
    override fun draw(canvas: Canvas) {
        if (mode != 1) {
            return super.draw(canvas)
        }
        val layout = indicatorOrStatusView as TabLayout
        // A negative bounds height falls back to the drawable's intrinsic height.
        var indicatorHeight = layout.tabSelectedIndicator.bounds.height()
        if (indicatorHeight < 0) {
            indicatorHeight = layout.tabSelectedIndicator.intrinsicHeight
        }
        var indicatorTop = 0
        var indicatorBottom = 0
        // Value 0 puts a strip at the bottom, 1 centres it (height 48 with indicator 4 gives
        // 22–26), 2 puts it at the top, and 3 spans the full height. Any other value gives zero
        // height.
        indicatorTop = when (layout.tabIndicatorGravity) {
            0 -> {
                indicatorBottom = height
                height - indicatorHeight
            }

            1 -> {
                indicatorBottom = (height + indicatorHeight) / 2
                (height - indicatorHeight) / 2
            }

            2 -> {
                indicatorBottom = indicatorHeight
                0
            }

            3 -> {
                indicatorBottom = height
                0
            }

            else -> {
                indicatorBottom = 0
                0
            }
        }
        // A width of 0 or less means the indicator was hidden by the move and update methods.
        if (layout.tabSelectedIndicator.bounds.width() > 0) {
            val indicatorBounds = layout.tabSelectedIndicator.bounds
            layout.tabSelectedIndicator.setBounds(indicatorBounds.left, indicatorTop, indicatorBounds.right, indicatorBottom)
            layout.tabSelectedIndicator.draw(canvas)
        }
        super.draw(canvas)
    }

    /**
     * The height is stored in the drawable's bounds because draw reads the indicator height back
     * from bounds.height().
     */
    fun setIndicatorHeight(height: Int) {
        val tabLayout = indicatorOrStatusView as TabLayout
        val currentBounds = tabLayout.tabSelectedIndicator.bounds
        tabLayout.tabSelectedIndicator.setBounds(currentBounds.left, 0, currentBounds.right, height)
        requestLayout()
    }

    companion object {
        const val DEFAULT_MODE = 0
        const val DEFAULT_POSITION = 0

        /**
         * The status is trimmed, lowercased, and has hyphens and spaces turned into underscores: "
         * Retry-Required" becomes "retry_required", and null becomes "".
         */
        fun normalizeStatus(status: String?): String = (status ?: "").trim().lowercase(Locale.ROOT).replace('-', '_').replace(' ', '_')

        // Grows the close button's touch area to at least 48dp in each direction.
        @JvmStatic
        fun updateTouchArea(
            view: WorkspaceTabBarView,
            button: ImageButton,
        ) {
            // The hit rect is in the parent's coordinates. The button is a direct child of view,
            // so the rect matches what view's TouchDelegate expects.
            val touchArea = Rect()
            button.getHitRect(touchArea)
            val minSize = with(view) { 48.dp }
            // A 32dp button gains 8dp on each side to reach 48dp. A side already 48dp or larger
            // gets no inset.
            val incW = maxOf(0, minSize - touchArea.width()) / 2
            val incH = maxOf(0, minSize - touchArea.height()) / 2
            touchArea.inset(-incW, -incH)
            view.touchDelegate = TouchDelegate(touchArea, button)
        }
    }
}
