/*
 * Builds one row of the fast agent chat as a FrameLayout whose content depends on viewType. Type 1
 * inflates a creative brief section, checks that its required child views exist and keeps a
 * FastCreativeBriefSectionBinding. Any other type inflates a user prompt part and keeps its
 * TextView. Because binding is typed Any, callers must know which case built the view before
 * casting it. The helpers build child views: createDetailRow makes a non-interactive
 * FastWorkspaceCardView with an optional two-line caption, createTextView makes a single-line
 * label, and addViewWithMargin adds a full-width child. All dimension lookups go through
 * dimenPixelSize.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import app.bridge.FastCreativeBriefSectionBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceCardView
import ui.TextViewUtils

class FastAgentMessageView(
    context: Context,
    viewType: Int,
) : FrameLayout(context) {

    /**
     * Holds a FastCreativeBriefSectionBinding for type 1 and the prompt TextView otherwise; every
     * init branch assigns it exactly once.
     */
    val binding: Any

    init {
        when (viewType) {
            // 1 builds a creative brief section; any other type shows a user prompt part.
            1 -> {
                // Inflating with attachToRoot false returns the layout's own root, which is added
                // by hand below and cast to ConstraintLayout for the binding.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.view_fast_creative_brief_section, this, false)
                addView(view)

                // Bind the section views and report the first required view that is missing.
                val content: LinearLayout? =
                    ViewBindings.findChildViewById<LinearLayout>(view, R.id.fastCreativeBriefContent)
                val headerIcon: ImageView? =
                    ViewBindings.findChildViewById<ImageView>(view, R.id.fastCreativeBriefHeaderIcon)
                // The checks run in a fixed order and the first null wins. If both the header icon
                // and the title are missing, only the icon's id is reported. Subtitle and title
                // are checked for presence but not kept in the binding.
                val missingViewId = when {
                    content == null -> R.id.fastCreativeBriefContent
                    headerIcon == null -> R.id.fastCreativeBriefHeaderIcon
                    ViewBindings.findChildViewById<TextView>(view, R.id.fastCreativeBriefSubtitle) == null ->
                        R.id.fastCreativeBriefSubtitle
                    ViewBindings.findChildViewById<TextView>(view, R.id.fastCreativeBriefTitle) == null ->
                        R.id.fastCreativeBriefTitle
                    else -> null
                }
                if (missingViewId != null) {
                    // Once this check passes, content and headerIcon are non-null, so the !! on
                    // the binding below cannot fail.
                    throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(missingViewId),
                    )
                }
                binding = FastCreativeBriefSectionBinding(view as ConstraintLayout, content!!, headerIcon!!)

                // The row is full width and wraps its height, with the section gap as a bottom
                // margin so stacked sections are spaced apart.
                layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).also { layoutParams ->
                        layoutParams.bottomMargin =
                            dimenPixelSize(R.dimen.fast_creative_brief_section_gap)
                    }
            }

            else -> {
                // View.inflate with this as the root attaches the prompt layout directly to the
                // frame, so findViewById can search that subtree.
                inflate(context, R.layout.view_fast_agent_user_prompt_part, this)
                binding = findViewById<TextView>(R.id.fastAgentUserPromptText).apply {
                    TextViewUtils.setLineHeight(
                        this,
                        resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height),
                    )
                }
            }
        }
    }

    /**
     * This member extension is only callable where this view is in scope. A null marginDimenRes
     * leaves the top margin at zero; otherwise the margin is that dimension converted to pixels.
     */
    fun LinearLayout.addViewWithMargin(
        view: View,
        marginDimenRes: Int? = null,
    ) {
        addView(
            view,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                if (marginDimenRes != null) {
                    topMargin = dimenPixelSize(marginDimenRes)
                }
            },
        )
    }

    /** Lays the caption out again once the row has its final width, so its two-line cap ellipsizes. */
    internal fun ensureCaptionReady(card: FastWorkspaceCardView) {
        // requestLayout schedules a fresh measure and layout pass for the caption.
        card.captionView.requestLayout()
    }

    /**
     * getDimensionPixelSize converts the dimension resource to whole pixels for the current
     * display.
     */
    fun dimenPixelSize(@DimenRes dimenRes: Int): Int =
        resources.getDimensionPixelSize(dimenRes)

    internal fun createDetailRow(
        title: String,
        subtitle: String?,
    ): FastWorkspaceCardView =
        FastWorkspaceCardView(context, 0).apply {
            titleView.text = title

            captionView.apply {
                text = subtitle
                // The caption is hidden when subtitle is null, empty or whitespace only.
                isVisible = !subtitle.isNullOrBlank()
            }

            minimumHeight = dimenPixelSize(R.dimen.fast_creative_brief_detail_height)
            layoutMode = 2
            expandable = false
            expanded = false
            captionView.maxLines = 2
            captionView.ellipsize = TextUtils.TruncateAt.END
            chevronView.isVisible = false
            chevronView.rotation = 0f
            isClickable = false
            isFocusable = false
            // Joins the non-null parts, so ("Style", "Bold") gives "Style, Bold" and a null
            // subtitle gives just "Style".
            contentDescription = listOfNotNull(title, subtitle).joinToString(separator = ", ")

            // post runs after the current layout pass, once the row has a width; it is skipped
            // when there is no caption to ellipsize.
            if (captionView.isVisible) {
                post { ensureCaptionReady(this) }
            }
        }

    fun createTextView(
        text: String,
        @DimenRes textSizeRes: Int,
        @DimenRes lineHeightRes: Int,
        @ColorRes textColorRes: Int,
        semiBold: Boolean,
    ): TextView =
        TextView(context).apply {
            this.text = text
            // The appearance is applied first because it would otherwise overwrite the color and
            // size set after it.
            setTextAppearance(
                if (semiBold) R.style.TextAppearance_Jalderel_Fast_SemiBold
                else R.style.TextAppearance_Jalderel_Fast_Regular,
            )
            setTextColor(ContextCompat.getColor(context, textColorRes))
            // Uses COMPLEX_UNIT_PX because getDimension already returns pixels; the default unit
            // would scale the value a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizeRes))
            TextViewUtils.setLineHeight(this, dimenPixelSize(lineHeightRes))
            // Turning off font padding lets the explicit line height set above decide the spacing.
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

    companion object {
        @JvmStatic
        fun List<String>.joinLines(): String = joinToString(separator = "\n") { line -> line }
    }
}
