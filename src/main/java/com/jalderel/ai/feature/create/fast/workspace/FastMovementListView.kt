/*
 * Builds a vertical section that describes a dance's movement arc from a workspace presentation,
 * rebuilding every child on each bind. A header holds a title, an optional count badge and a
 * subtitle. Below it sits either one status message card when there are no movements, or a card
 * with one block per movement: a label, optional timing, and a panel with the intention plus
 * labelled detail rows. Shared helpers build styled text views and rounded backgrounds with dp
 * values converted through display density. When the font scale is above 1.0, text may wrap
 * without a line limit and the badge drops its fixed height.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import androidx.core.content.ContextCompat
import ui.TextViewUtils

class FastMovementListView(
    context: Context
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    fun bindPresentation(presentation: FastWorkspacePresentation) {
        // Clearing first makes repeated binds replace the content instead of stacking a second
        // header and list, since the view keeps no other state.
        removeAllViews()
        val dance = presentation.dance
        // A null dance or a null arc gives an empty list, which selects the status-message branch
        // below.
        val movements = dance?.movementArc.orEmpty()
        val count = movements.size

        addView(
            LinearLayout(context).apply {
                orientation = VERTICAL
                addView(
                    LinearLayout(context).apply {
                        orientation = HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        addView(
                            createTextView(
                                text = context.getString(R.string.fast_workspace_movement_arc),
                                appearanceRes = R.style.TextAppearance_Jalderel_Fast_SemiBold,
                                colorRes = R.color.fast_white_100,
                                textSizeRes = R.dimen.fast_text_title_2_size,
                                lineHeightRes = R.dimen.fast_text_title_2_line_height,
                                maxLinesValue = 1
                            ).also { ViewCompat.setAccessibilityHeading(it, true) },
                            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        )
                        // The badge appears only when there is at least one movement, and the
                        // plural resource picks the form from the count, so 1 and 3 can read
                        // differently.
                        if (count > 0) {
                            addView(
                                createTextView(
                                    text = resources.getQuantityString(
                                        R.plurals.fast_workspace_section_count,
                                        count,
                                        count
                                    ),
                                    appearanceRes = R.style.TextAppearance_Jalderel_Fast_Medium,
                                    colorRes = R.color.fast_white_100,
                                    textSizeRes = R.dimen.fast_text_caption_2_size,
                                    lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                                    maxLinesValue = 1
                                ).apply {
                                    gravity = Gravity.CENTER
                                    setPadding(dpToPx(8), 0, dpToPx(8), 0)
                                    background = createRoundedBackground(R.color.fast_primary_blue_20, 4)
                                },
                                LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    if (resources.configuration.fontScale <= 1.0f) {
                                        dpToPx(24)
                                    } else {
                                        LayoutParams.WRAP_CONTENT
                                    }
                                ).also {
                                    it.marginStart = dpToPx(8)
                                }
                            )
                        }
                    },
                    matchWidthParams()
                )
                addView(
                    createTextView(
                        text = context.getString(R.string.fast_workspace_movement_arc_subtitle),
                        appearanceRes = R.style.TextAppearance_Jalderel_Fast_Regular,
                        colorRes = R.color.fast_white_48,
                        textSizeRes = R.dimen.fast_text_caption_2_size,
                        lineHeightRes = R.dimen.fast_text_caption_2_line_height,
                        maxLinesValue = 2
                    ),
                    matchWidthParams().also { it.topMargin = dpToPx(3) }
                )
            },
            matchWidthParams()
        )

        // With no movements, a single card shows the presentation status message instead of the
        // list.
        val movementView: View = if (movements.isEmpty()) {
            createTextView(
                text = context.getString(presentation.status.messageRes()),
                appearanceRes = R.style.TextAppearance_Jalderel_Fast_Regular,
                colorRes = if (presentation.status == EmptyStateMessage.FAILED) {
                    R.color.fast_danger_high
                } else {
                    R.color.fast_white_72
                },
                textSizeRes = R.dimen.fast_text_body_1_size,
                lineHeightRes = R.dimen.fast_text_body_1_line_height,
                maxLinesValue = 3
            ).apply {
                // The 74dp minimum keeps the empty card's height when the message is a single
                // short line.
                minimumHeight = dpToPx(74)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(12), 0, dpToPx(12), 0)
                background = createRoundedBackground(R.color.fast_inverse_white_3, 16)
            }
        } else {
            LinearLayout(context).apply {
                orientation = VERTICAL
                setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
                background = createRoundedBackground(R.color.fast_inverse_white_3, 16, R.color.fast_outline_medium)
                elevation = dpToPx(4).toFloat()
                movements.forEachIndexed { movementIndex, movement ->
                    // Generic "Section N" labels are replaced by the localized numbered title.
                    val sectionLabel = movement.sectionLabel?.takeIf { !SECTION_PATTERN.matches(it) }
                        ?: context.getString(R.string.fast_workspace_section_title, movement.index + 1)
                    val summary = movement.intention
                    // Each movement block after the first gets a 12dp top margin, so blocks are
                    // spaced apart without a gap above the first.
                    addView(
                        LinearLayout(context).apply {
                            orientation = VERTICAL
                            addView(
                                createTextView(
                                    text = sectionLabel,
                                    appearanceRes = R.style.TextAppearance_Jalderel_Fast_SemiBold,
                                    colorRes = R.color.fast_white_100,
                                    textSizeRes = R.dimen.fast_text_body_2_size,
                                    lineHeightRes = R.dimen.fast_text_body_2_line_height,
                                    maxLinesValue = 1
                                ),
                                matchWidthParams()
                            )
                            // The timing line is added only when timing is present, with a 2dp gap
                            // under the label.
                            movement.timing?.let { timing ->
                                addView(
                                    createTextView(
                                        text = timing,
                                        appearanceRes = R.style.TextAppearance_Jalderel_Fast_Regular,
                                        colorRes = R.color.fast_white_48,
                                        textSizeRes = R.dimen.fast_text_body_1_size,
                                        lineHeightRes = R.dimen.fast_text_body_1_line_height,
                                        maxLinesValue = 1
                                    ),
                                    matchWidthParams().also { it.topMargin = dpToPx(2) }
                                )
                            }
                            addView(
                                LinearLayout(context).apply {
                                    orientation = VERTICAL
                                    setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8))
                                    background = createRoundedBackground(
                                        R.color.fast_inverse_white_6,
                                        14,
                                        R.color.fast_inverse_white_3
                                    )
                                    // The intention is optional; without it the panel holds only
                                    // the detail rows.
                                    if (summary != null) {
                                        addView(
                                            createTextView(
                                                text = summary,
                                                appearanceRes = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                colorRes = R.color.fast_white_100,
                                                textSizeRes = R.dimen.fast_text_body_1_size,
                                                lineHeightRes = R.dimen.fast_text_body_1_line_height,
                                                maxLinesValue = 3
                                            ),
                                            matchWidthParams()
                                        )
                                    }
                                    // Detail rows are built only for non-null fields, in the fixed
                                    // order motif, groove, energy arc, transition. Each label
                                    // column is 96dp wide and the value takes the remaining width
                                    // through weight 1.
                                    listOfNotNull(
                                        movement.motif?.let { context.getString(R.string.fast_workspace_movement_motif) to it },
                                        movement.groove?.let { context.getString(R.string.fast_workspace_movement_groove) to it },
                                        movement.energyArc?.let { context.getString(R.string.fast_workspace_movement_energy_arc) to it },
                                        movement.transition?.let { context.getString(R.string.fast_workspace_movement_transition) to it }
                                    ).forEachIndexed { rowIndex, (label, value) ->
                                        addView(
                                            LinearLayout(context).apply {
                                                orientation = HORIZONTAL
                                                addView(
                                                    createTextView(
                                                        text = label,
                                                        appearanceRes = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                        colorRes = R.color.fast_white_72,
                                                        textSizeRes = R.dimen.fast_text_body_1_size,
                                                        lineHeightRes = R.dimen.fast_text_body_1_line_height,
                                                        maxLinesValue = 3
                                                    ),
                                                    LayoutParams(dpToPx(96), LayoutParams.WRAP_CONTENT)
                                                )
                                                addView(
                                                    createTextView(
                                                        text = value,
                                                        appearanceRes = R.style.TextAppearance_Jalderel_Fast_Regular,
                                                        colorRes = R.color.fast_white_48,
                                                        textSizeRes = R.dimen.fast_text_body_1_size,
                                                        lineHeightRes = R.dimen.fast_text_body_1_line_height,
                                                        maxLinesValue = 3
                                                    ),
                                                    LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                                                )
                                            },
                                            matchWidthParams().also {
                                                // Each row gets an 8dp gap except the first when no
                                                // summary precedes it, so the panel content starts
                                                // flush with its padding.
                                                if (rowIndex > 0 || summary != null) it.topMargin = dpToPx(8)
                                            }
                                        )
                                    }
                                },
                                matchWidthParams().also { it.topMargin = dpToPx(12) }
                            )
                        },
                        matchWidthParams().also { root ->
                            if (movementIndex > 0) root.topMargin = dpToPx(12)
                        }
                    )
                }
            }
        }
        // The list card or the empty card sits 16dp below the header.
        addView(
            movementView,
            matchWidthParams().also { it.topMargin = dpToPx(16) }
        )
    }

    /**
     * Builds a text view whose size and line height come from dimension resources. At font scales
     * above 1.0 the line limit and ellipsis are dropped so the full text shows; otherwise text is
     * cut to maxLinesValue lines with a trailing ellipsis.
     */
    fun createTextView(
        text: String,
        appearanceRes: Int,
        colorRes: Int,
        textSizeRes: Int,
        lineHeightRes: Int,
        maxLinesValue: Int
    ): TextView =
        TextView(context).apply {
            this.text = text
            // The appearance is applied first, so the colour and size set right after it override
            // whatever the style defines.
            setTextAppearance(appearanceRes)
            setTextColor(ContextCompat.getColor(context, colorRes))
            // getDimension already returns pixels scaled for the display, so the size is set in PX
            // units to avoid scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizeRes))
            TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(lineHeightRes))
            // With font padding off, the line height set above controls the vertical spacing.
            includeFontPadding = false
            if (resources.configuration.fontScale > 1.0f) {
                maxLines = Integer.MAX_VALUE
                ellipsize = null
            } else {
                maxLines = maxLinesValue
                ellipsize = TextUtils.TruncateAt.END
            }
        }

    /**
     * Builds a filled rounded rectangle with a corner radius given in dp and, when a stroke colour
     * is passed, a 1dp border.
     */
    fun createRoundedBackground(
        colorRes: Int,
        radiusDp: Int,
        strokeColorRes: Int? = null
    ): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(radiusDp).toFloat()
            setColor(ContextCompat.getColor(context, colorRes))
            if (strokeColorRes != null) {
                setStroke(dpToPx(1), ContextCompat.getColor(context, strokeColorRes))
            }
        }

    /**
     * The product is truncated, not rounded: 3dp at density 2.625 gives 7.875 and becomes 7px.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    companion object {
        // Matching ignores case and allows any whitespace run, so "section  12" also counts as a
        // generic label.
        @JvmField
        val SECTION_PATTERN = Regex("Section\\s+\\d+", RegexOption.IGNORE_CASE)

        // Each call returns new params, so callers can set margins on them without affecting other
        // children.
        @JvmStatic
        fun matchWidthParams(): LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
    }
}
