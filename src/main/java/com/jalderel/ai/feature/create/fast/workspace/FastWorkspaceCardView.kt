/*
 * Builds a card in code with a one-line title, a caption below it and a hidden chevron at the top
 * right, all inside a ConstraintLayout. The constructor's variant picks one of two styles. They
 * differ in title weight, caption line limit, background, minimum height, and whether spacing
 * comes from fixed dp values or dimension resources. Each branch first creates and adds the views,
 * then clones a ConstraintSet from this layout to position them, so every view has an id before
 * the set is built. A tap anywhere on the card flips expanded.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import ui.TextViewUtils

internal class FastWorkspaceCardView(context: Context, variant: Int) : ConstraintLayout(context) {

    /**
     * Starts collapsed, and the click listener set in init inverts it on every tap.
     */
    var expanded: Boolean = false

    var expandable: Boolean = false

    /**
     * Each of these views is assigned exactly once in whichever variant branch runs, so all are
     * set before the constructor returns.
     */
    val titleView: TextView

    val captionView: TextView

    val chevronView: ImageView

    /**
     * Both variants set this to 2, but only variant 1 also gives the caption a matching maxLines
     * of 2, because the other variant leaves the caption's line count unset.
     */
    var collapsedMaxLines: Int

    /** Whether a truncated caption is opened in full by the user. */
    var isToggled: Boolean = false

    init {
        // Variant 1 is the scene plan atmosphere card, any other value the creative brief card.
        when (variant) {
            1 -> {
                // Medium weight here and regular in the other variant, limited to one line and
                // ellipsized at the end.
                titleView = TextView(context).apply {
                    id = View.generateViewId()
                    setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
                    setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
                    TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height))
                    includeFontPadding = false
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }

                // Limited to two lines with an end ellipsis, so longer text stays cut off until a
                // caller raises maxLines.
                captionView = TextView(context).apply {
                    id = View.generateViewId()
                    setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                    setTextColor(ContextCompat.getColor(context, R.color.fast_white_48))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_1_size))
                    TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_1_line_height))
                    includeFontPadding = false
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                }

                // Hidden at first and skipped by accessibility services, so it appears only after
                // a caller makes it visible.
                chevronView = ImageView(context).apply {
                    id = View.generateViewId()
                    setImageResource(R.drawable.ic_lucide_chevron_down)
                    imageTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
                    visibility = View.GONE
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }

                collapsedMaxLines = 2
                // The fixed 74dp minimum keeps the card at least that tall, even with a short or
                // empty caption.
                background = ContextCompat.getDrawable(context, R.drawable.bg_fast_scene_plan_atmosphere)
                minimumHeight = dp(74)
                // Each view gets its generated id before it is added, because the ConstraintSet
                // below refers to children only by id.
                addView(titleView, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))
                addView(captionView, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))
                addView(chevronView, LayoutParams(dp(16), dp(16)))

                // clone reads the current children by id and applyTo writes the new constraints
                // back. Both must come after addView, or the views would be missing from the set.
                ConstraintSet().apply {
                    clone(this@FastWorkspaceCardView)
                    // The title runs from 12dp inside the start edge to 4dp before the chevron.
                    // While the chevron is GONE, ConstraintLayout still resolves this constraint
                    // against the chevron's collapsed position.
                    connect(titleView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(12))
                    connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dp(8))
                    connect(titleView.id, ConstraintSet.END, chevronView.id, ConstraintSet.START, dp(4))
                    connect(chevronView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dp(8))
                    connect(chevronView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(12))

                    connect(captionView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(12))
                    // The caption's top sits a fixed 34dp below the card's top, not below the
                    // title. This works because the title is limited to one line.
                    connect(captionView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dp(34))
                    connect(captionView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(12))
                    connect(captionView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dp(8))
                    applyTo(this@FastWorkspaceCardView)
                }
                // A tap only flips the flag, so any change in layout depends on whoever reads
                // expanded.
                setOnClickListener { expanded = !expanded }
            }
            else -> {
                // Creative brief style: a regular-weight title, a caption with no line cap,
                // spacing and chevron size taken from dimension resources, and no minimum height.
                titleView = TextView(context).apply {
                    id = View.generateViewId()
                    setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                    setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
                    TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height))
                    includeFontPadding = false
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }

                captionView = TextView(context).apply {
                    id = View.generateViewId()
                    setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                    setTextColor(ContextCompat.getColor(context, R.color.fast_white_48))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_1_size))
                    TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_1_line_height))
                    includeFontPadding = false
                    // No maxLines is set here, so the caption shows every line by default.
                    ellipsize = TextUtils.TruncateAt.END
                }

                chevronView = ImageView(context).apply {
                    id = View.generateViewId()
                    setImageResource(R.drawable.ic_lucide_chevron_down)
                    imageTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
                    // Unlike in variant 1, this chevron keeps the default accessibility
                    // importance.
                    visibility = View.GONE
                }

                collapsedMaxLines = 2
                background = ContextCompat.getDrawable(context, R.drawable.bg_fast_creative_brief_inner)
                addView(titleView, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))
                addView(captionView, LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT))
                // The chevron is square, with one resource giving both its width and its height.
                addView(chevronView, LayoutParams(dimen(R.dimen.fast_creative_brief_chevron_size), dimen(R.dimen.fast_creative_brief_chevron_size)))

                ConstraintSet().apply {
                    clone(this@FastWorkspaceCardView)
                    connect(titleView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dimen(R.dimen.fast_creative_brief_inner_padding_horizontal))
                    connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dimen(R.dimen.fast_creative_brief_inner_padding_top))
                    connect(titleView.id, ConstraintSet.END, chevronView.id, ConstraintSet.START, dimen(R.dimen.fast_space_xs))
                    connect(chevronView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dimen(R.dimen.fast_creative_brief_inner_padding_top))
                    connect(chevronView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dimen(R.dimen.fast_creative_brief_inner_padding_horizontal))

                    connect(captionView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dimen(R.dimen.fast_creative_brief_inner_padding_horizontal))
                    connect(captionView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dimen(R.dimen.fast_creative_brief_body_top))
                    connect(captionView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dimen(R.dimen.fast_creative_brief_inner_padding_horizontal))
                    connect(captionView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dimen(R.dimen.fast_creative_brief_inner_padding_bottom))
                    applyTo(this@FastWorkspaceCardView)
                }
                setOnClickListener { expanded = !expanded }
            }
        }
    }

    /**
     * Returns a resource dimension in whole pixels. getDimensionPixelSize rounds the value and
     * returns at least one pixel for any non-zero size.
     */
    fun dimen(resId: Int): Int = resources.getDimensionPixelSize(resId)

    /**
     * Converts dp to pixels by truncating. For example, at density 2.75, dp(74) is 203.5, which
     * becomes 203, and dp(16) is exactly 44.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

}
