/*
 * A padded vertical card holding a message's parts, with helpers that build styled text and
 * spacers and track model-selection state. viewsByKey holds option rows by key and is exposed as
 * optionViews, and modelId backs selectedOptionId. An option tap and the continue button are
 * handed to FastOptionAction and FastAgentDispatchTask, each built with this card and invoked at
 * once. The constructor callbacks decide, per message id and part, whether interaction is allowed
 * and which model is selected; by default none is selected.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastModelOption
import compat.ColorResolver
import ui.TextViewUtils

class MessageCardLayout(
    context: Context,
    val actions: ReceiptMarker,
    val canInteract: (String, FastMessagePart) -> Boolean,
    val selectedModelId: (String, String) -> String? = { _, _ -> null },
) : LinearLayout(context) {
    // linkedMapOf keeps insertion order, so iterating the map gives option rows in the order they
    // were added.
    val viewsByKey = linkedMapOf<String, View>()
    var modelId: String? = null

    fun addSpacer(heightRes: Int) {
        addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, dimenPixels(heightRes)))
    }

    init {
        orientation = VERTICAL
        setPadding(dimenPixels(R.dimen.fast_space_xl), dimenPixels(R.dimen.fast_space_xl), dimenPixels(R.dimen.fast_space_xl), dimenPixels(R.dimen.fast_space_xl))
        setBackgroundResource(R.drawable.bg_fast_agent_message_card)
    }

    fun dimenPixels(res: Int) = resources.getDimensionPixelSize(res)

    // size and lineHeight are dimension resource ids and color is a color resource id. The text
    // size is applied in raw pixels from the dimension.
    fun createText(text: String, color: Int, size: Int, lineHeight: Int, bold: Boolean) = TextView(context).apply {
        this.text = text
        includeFontPadding = false
        setTextAppearance(if (bold) R.style.TextAppearance_Jalderel_Fast_Medium else R.style.TextAppearance_Jalderel_Fast_Regular)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(size))
        TextViewUtils.setLineHeight(this, dimenPixels(lineHeight))
        setTextColor(ColorResolver.getColor(context, color))
    }

    fun dimenPx(res: Int) = dimenPixels(res)

    /** The option rows of a model-selection card, by option id. */
    val optionViews: MutableMap<String, View> get() = viewsByKey

    /** The model option a model-selection card shows as chosen. */
    var selectedOptionId: String?
        get() = modelId
        set(value) {
            modelId = value
        }

    /** A model option row was tapped. */
    fun onOptionSelected(messageId: String, part: FastMessagePart.ModelSelection, option: FastModelOption) =
        FastOptionAction(this, option, messageId, part)()

    /** The model card's continue button: approves with the chosen model. */
    fun confirmModelSelection(messageId: String, part: FastMessagePart.ModelSelection) =
        FastAgentDispatchTask(this, messageId, part, 3)()

    // Layout params come from FastMessagePartsView, so cards use the same params as other message
    // parts.
    companion object {
        @JvmStatic
        fun createLayoutParams(): LayoutParams = FastMessagePartsView.createLayoutParams()
    }
}

/**
 * These aliases are alternate names for existing types and add no behavior.
 */
typealias ModelSelectionCard = MessageCardLayout

typealias ModelOptionView = AgentModelItemView

typealias TextRange = FastAgentTextRange

typealias AgentPresentationStateGetter = FastAgentPresentationContext
