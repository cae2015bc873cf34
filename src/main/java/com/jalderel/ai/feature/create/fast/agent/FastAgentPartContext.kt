/*
 * Builds a chat card view in code as a vertical LinearLayout. Text rows, spacers and two-row
 * tables are appended in call order, all sized and colored from app resources. Every text goes
 * through createTextView and every pixel size through dimenPx. The card exposes the presenter as
 * actions and the canInteract predicate as public properties. Its two button helpers pass the
 * card, the message id and the part to FastAgentPartAction and invoke the result at once.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastMessagePart

class FastAgentPartContext(
    context: Context,
    val actions: ChatBinding,
    val canInteract: (String, FastMessagePart) -> Boolean,
) : LinearLayout(context) {

    /**
     * If bg_fast_agent_message_card declares its own padding, setting it as the background may
     * replace the padding set on the line above.
     */
    init {
        orientation = VERTICAL
        setPadding(dimenPx(R.dimen.fast_space_xl), dimenPx(R.dimen.fast_space_xl), dimenPx(R.dimen.fast_space_xl), dimenPx(R.dimen.fast_space_xl))
        setBackgroundResource(R.drawable.bg_fast_agent_message_card)
    }

    fun addText(value: String, colorRes: Int, sizeRes: Int, lineHeightRes: Int, medium: Boolean) {
        addView(
            createTextView(value, colorRes, sizeRes, lineHeightRes, medium),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        )
    }

    fun addSpacer(heightRes: Int) {
        addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, dimenPx(heightRes)))
    }

    // Builds the table; the title text is added to this card, not to the returned table.
    fun addTableCard(title: String, headers: List<String>, values: List<String>): LinearLayout {
        // The returned table is not attached to any parent; the caller has to add it, and adding
        // it after this call places it under the title.
        val table = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(
                dimenPx(R.dimen.fast_space_xl),
                dimenPx(R.dimen.fast_space_xl),
                dimenPx(R.dimen.fast_space_xl),
                dimenPx(R.dimen.fast_space_xl)
            )
            background = GradientDrawable().apply {
                setColor(context.getColor(R.color.fast_surface_s2))
                cornerRadius = dimenPx(R.dimen.fast_component_radius_lg).toFloat()
            }
        }
        // The header and value rows are separate rows of equal-weight cells, so the columns line
        // up only when both lists have the same length. With 3 headers and 2 values, each header
        // cell is a third wide and each value cell half.
        table.addView(buildColumn(R.color.fast_white_48, headers), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        table.addView(
            View(context).apply { setBackgroundColor(context.getColor(R.color.fast_inverse_white_6)) },
            LayoutParams(LayoutParams.MATCH_PARENT, dimenPx(R.dimen.fast_agent_table_divider_height)).apply {
                topMargin = dimenPx(R.dimen.fast_space_md)
                bottomMargin = dimenPx(R.dimen.fast_space_md)
            }
        )
        table.addView(buildColumn(R.color.fast_white_72, values), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        table.addView(
            View(context).apply { setBackgroundColor(context.getColor(R.color.fast_inverse_white_6)) },
            LayoutParams(LayoutParams.MATCH_PARENT, dimenPx(R.dimen.fast_agent_table_divider_height)).apply {
                topMargin = dimenPx(R.dimen.fast_space_md)
                bottomMargin = dimenPx(R.dimen.fast_space_md)
            }
        )
        addText(title, R.color.fast_primary_blue_soft, R.dimen.fast_text_body_2_size, R.dimen.fast_text_body_2_line_height, true)
        return table
    }

    /**
     * Lays cells side by side with width 0 and weight 1, so each cell takes an equal share of the
     * width left after every cell's marginEnd, the last cell's included. An empty list gives an
     * empty row.
     */
    fun buildColumn(colorRes: Int, cells: List<String>): LinearLayout {
        return LinearLayout(context).apply {
            orientation = HORIZONTAL
            cells.forEach { cell ->
                addView(
                    createTextView(cell, colorRes, R.dimen.fast_text_body_1_size, R.dimen.fast_text_body_1_line_height, false),
                    LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginEnd = dimenPx(R.dimen.fast_space_xs)
                    }
                )
            }
        }
    }

    /**
     * getDimensionPixelSize rounds to whole pixels and never returns 0 for a non-zero dimension.
     */
    fun dimenPx(resId: Int): Int = resources.getDimensionPixelSize(resId)

    fun createTextView(value: CharSequence, colorRes: Int, sizeRes: Int, lineHeightRes: Int, medium: Boolean): TextView {
        return TextView(context).apply {
            text = value
            includeFontPadding = false
            // The text appearance is applied first, so the size and color set below override
            // whatever the style sets.
            setTextAppearance(if (medium) R.style.TextAppearance_Jalderel_Fast_Medium else R.style.TextAppearance_Jalderel_Fast_Regular)
            // Uses the unrounded float dimension as raw pixels, so the size is not scaled a second
            // time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
            TextViewCompat.setLineHeight(this, dimenPx(lineHeightRes))
            setTextColor(context.getColor(colorRes))
        }
    }

    /** The billing quote's confirm button: sends the confirmation while the part is actionable. */
    fun confirmBillingQuote(messageId: String, part: FastMessagePart.Credits) = FastAgentPartAction(this, messageId, part, 0)()

    /** The credits card's recharge button. */
    fun rechargeCredits(messageId: String, part: FastMessagePart.Credits) = FastAgentPartAction(this, messageId, part, 1)()
}

/** The card of quotes and credits in the chat list. */
typealias FastAgentMessageCard = FastAgentPartContext

/**
 * actions is typed by this alias, so each card holds a FastAgentPresenterImpl.
 */
typealias ChatBinding = FastAgentPresenterImpl
