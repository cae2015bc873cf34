/*
 * Builds the preview area's small widgets from one LinearLayout, with the mode picked by the
 * constructor. The three-argument constructor lays out a page indicator and a download button as
 * mode 2. The other constructor builds the loading/empty overlay for mode 1 or a plain status text
 * otherwise. animator and spans hold mode-specific objects, and each later method casts them to
 * the type its mode stored: updatePageIndicator for mode 2, bindState for mode 1, and
 * stopAnimation and resetSpans for the fade mode. Calling one in another mode can throw
 * ClassCastException.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.PreviewState

// Mode 0: animated status text, 1: loading/empty overlay, 2: page indicator.
// [animator] and [spans] hold different views or objects depending on the mode.
internal class WorkspacePreviewView : LinearLayout {
    /**
     * Fixed at construction; it decides what animator and spans hold and whether detaching stops
     * the animation.
     */
    val mode: Int
    /**
     * Mode 2: previous button; mode 1: loading spinner; otherwise read by stopAnimation as a
     * nullable ValueAnimator.
     */
    var animator: Any? = null
    /**
     * Every constructor branch assigns it. Mode 2: next button; mode 1: state icon; otherwise a
     * FadeSpan list read by StaggeredFadeListener and cleared by resetSpans.
     */
    lateinit var spans: Any
    /**
     * Page label in mode 2, overlay message in mode 1, and the span-animated text otherwise.
     */
    val statusText: TextView

    /**
     * Page indicator: previous and next buttons around a page label, a weighted spacer, then a
     * download button that is set up disabled.
     */
    constructor(context: Context, onPrevious: () -> Unit, onNext: () -> Unit) : super(context) {
        mode = 2
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val indicator = LinearLayout(context)
        indicator.orientation = HORIZONTAL
        indicator.gravity = Gravity.CENTER_VERTICAL
        // The 4dp top and bottom inset makes the rounded pill shorter than the 48dp row it sits
        // in.
        indicator.background = InsetDrawable(createRoundedBackground(R.color.fast_surface_s2), 0, dp(4), 0, dp(4))
        val previousButton = createIconButton(
            R.drawable.ic_lucide_chevron_left,
            R.string.fast_workspace_preview_previous
        ) { onPrevious() }
        // Kept so updatePageIndicator can enable or dim it.
        animator = previousButton
        indicator.addView(previousButton, LayoutParams(resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target), resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target)))
        val pageLabel = TextView(context).apply {
            includeFontPadding = false
            gravity = Gravity.CENTER
            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
            setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
        }
        statusText = pageLabel
        indicator.addView(statusText, LayoutParams(resources.getDimensionPixelSize(R.dimen.fast_space_12xl), LayoutParams.MATCH_PARENT))
        val nextButton = createIconButton(
            R.drawable.ic_lucide_chevron_right,
            R.string.fast_workspace_preview_next
        ) { onNext() }
        // Kept so updatePageIndicator can enable or dim it.
        spans = nextButton
        indicator.addView(nextButton, LayoutParams(resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target), resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target)))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)))
        // A zero-size view with weight 1 takes the leftover width, pushing the download button to
        // the far end.
        addView(View(context), LayoutParams(0, 0, 1f))

        val downloadButton = createIconButton(
            R.drawable.ic_lucide_download,
            R.string.final_video_download,
        )
        downloadButton.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.fast_white_32))
        downloadButton.background = createRoundedBackground(R.color.fast_outline_medium)
        val downloadLabel = context.getString(R.string.final_video_download)
        val disabledLabel = context.getString(R.string.fast_disabled)
        // Disabled and not clickable but still focusable, so accessibility focus can reach it and
        // announce the disabled state; alpha 1 keeps it undimmed.
        downloadButton.isEnabled = false
        downloadButton.isClickable = false
        downloadButton.isFocusable = true
        downloadButton.alpha = 1f
        // Screen readers read the label followed by the disabled text.
        downloadButton.contentDescription = "$downloadLabel. $disabledLabel"
        ViewCompat.setStateDescription(downloadButton, disabledLabel)
        TooltipCompat.setTooltipText(downloadButton, disabledLabel)
        addView(downloadButton, LayoutParams(dp(40), dp(40)))
    }

    /**
     * Mode 1 builds the overlay that bindState drives; any other value builds a plain text view,
     * and mode 0 stops its animation on detach.
     */
    constructor(context: Context, mode: Int) : super(context) {
        this.mode = mode
        when (mode) {
            1 -> {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                setPadding(
                    dimenPx(R.dimen.fast_space_3xl),
                    dimenPx(R.dimen.fast_space_3xl),
                    dimenPx(R.dimen.fast_space_3xl),
                    dimenPx(R.dimen.fast_space_3xl)
                )
                setBackgroundColor(ContextCompat.getColor(context, R.color.fast_inverse_black_32))
                // A polite live region lets screen readers announce the message changes that
                // bindState makes.
                accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE
                val loadingSpinner = ProgressBar(context)
                loadingSpinner.isIndeterminate = true
                loadingSpinner.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.fast_primary_green))
                animator = loadingSpinner
                addView(loadingSpinner, LayoutParams(dimenPx(R.dimen.fast_space_10xl), dimenPx(R.dimen.fast_space_10xl)))
                val icon = ImageView(context)
                // The icon is decorative; the label and the view's content description carry the
                // state.
                icon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                spans = icon
                addView(icon, LayoutParams(dimenPx(R.dimen.fast_space_10xl), dimenPx(R.dimen.fast_space_10xl)))
                val label = TextView(context)
                label.setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
                label.setTextColor(ContextCompat.getColor(context, R.color.fast_white_72))
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.resources.getDimension(R.dimen.fast_text_body_1_size))
                label.includeFontPadding = false
                label.gravity = Gravity.CENTER
                label.maxLines = 2
                statusText = label
                val labelParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                labelParams.topMargin = dimenPx(R.dimen.fast_space_md)
                addView(label, labelParams)
            }

            else -> {
                statusText = TextView(context)
                // Starts empty, so resetSpans and the fade listener have nothing to iterate until
                // spans is reassigned.
                spans = emptyList<FadeSpan>()
                orientation = VERTICAL
                addView(statusText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun dimenPx(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

    /**
     * Truncates toward zero; e.g. 10 at density 2.625 gives 26.25, stored as 26.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Mode 2 only. Example: page 1 of 3 shows "1/3", disables previous and dims it to 0.45 alpha,
     * and keeps next enabled; with pageCount 1 both buttons are dimmed.
     */
    fun updatePageIndicator(page: Int, pageCount: Int) {
        val next = spans as ImageButton
        statusText.text = "$page/$pageCount"
        val previous = animator as ImageButton
        previous.setEnabled(page > 1)
        next.setEnabled(page < pageCount)
        previous.alpha = if (previous.isEnabled) 1f else 0.45f
        next.alpha = if (next.isEnabled) 1f else 0.45f
    }

    /**
     * Shared pill style: 10dp corners, the given fill color and a 1dp outline.
     */
    fun createRoundedBackground(colorRes: Int): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = dp(10).toFloat()
            setColor(ContextCompat.getColor(context, colorRes))
            setStroke(dp(1), ContextCompat.getColor(context, R.color.fast_outline_base))
        }

    fun createIconButton(
        iconRes: Int,
        contentDescriptionRes: Int,
        onClick: (() -> Unit)? = null,
    ): ImageButton = ImageButton(context).apply {
        setImageResource(iconRes)
        contentDescription = context.getString(contentDescriptionRes)
        background = null
        // Without onClick no listener is attached, as with the download button.
        onClick?.let { click -> setOnClickListener { click() } }
    }

    /**
     * Fade mode only: a non-null animator that is not a ValueAnimator fails the cast. Listeners
     * are removed before cancel, so cancelling notifies none of them, and resetSpans then leaves
     * the text fully shown.
     */
    fun stopAnimation() {
        val stoppedRunningAnimation = animator as ValueAnimator?
        animator = null
        stoppedRunningAnimation?.removeAllUpdateListeners()
        stoppedRunningAnimation?.removeAllListeners()
        stoppedRunningAnimation?.cancel()
        resetSpans()
    }

    /**
     * Sets every span to fully revealed so the text stays readable, then drops the list and
     * removes any layer type set on statusText. The unchecked cast fails on mode 1 or 2 views.
     */
    fun resetSpans() {
        (spans as Iterable<FadeSpan>).forEach { span ->
            span.revealProgress = 1f.coerceIn(0f, 1f)
        }
        spans = emptyList<FadeSpan>()
        statusText.setLayerType(LAYER_TYPE_NONE, null)
        statusText.invalidate()
    }

    /**
     * Only mode 0 stops the animation on detach; in modes 1 and 2, stopAnimation would cast their
     * views and could throw.
     */
    override fun onDetachedFromWindow() {
        when (mode) {
            0 -> {
                stopAnimation()
                super.onDetachedFromWindow()
            }
            else -> super.onDetachedFromWindow()
        }
    }

    /**
     * Mode 1 only. READY hides the whole overlay and leaves the children unchanged. LOADING shows
     * the spinner instead of the icon, and the other states show a tinted icon. Example: ERROR
     * shows the alert icon in the danger color with the failed message, and EMPTY picks the video
     * icon when hasMedia is true.
     */
    fun bindState(state: PreviewState, hasMedia: Boolean) {
        val spinner = spans as ImageView
        visibility = if (state == PreviewState.READY) GONE else VISIBLE
        // Read right after it is set, so it is true for every state except READY.
        if (visibility == VISIBLE) {
            val loadingSpinner = animator as ProgressBar
            loadingSpinner.visibility = if (state == PreviewState.LOADING) VISIBLE else GONE
            spinner.visibility = if (state == PreviewState.LOADING) GONE else VISIBLE
            // The else branch covers LOADING, whose icon is hidden anyway.
            spinner.setImageResource(
                when (state) {
                    PreviewState.EMPTY -> if (hasMedia) R.drawable.ic_lucide_video else R.drawable.ic_lucide_image
                    PreviewState.ERROR -> R.drawable.ic_lucide_alert_triangle
                    PreviewState.MANUAL_STOP -> R.drawable.ic_lucide_alert_triangle
                    else -> R.drawable.ic_lucide_loader_circle
                }
            )
            spinner.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    when (state) {
                        PreviewState.MANUAL_STOP -> R.color.fast_warning_medium
                        PreviewState.ERROR -> R.color.fast_danger_high
                        else -> R.color.fast_white_48
                    }
                )
            )
            statusText.setText(
                when (state) {
                    PreviewState.LOADING -> R.string.fast_workspace_preview_loading
                    PreviewState.EMPTY -> R.string.fast_workspace_preview_empty
                    PreviewState.MANUAL_STOP -> R.string.fast_workspace_status_warning
                    PreviewState.ERROR -> R.string.fast_workspace_preview_failed
                    PreviewState.READY -> R.string.fast_workspace_preview
                }
            )
            // Copies the message into the overlay's own description, giving the live region text
            // to announce.
            contentDescription = statusText.text
        }
    }
}
