package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.c0_2
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

/**
 * Each add call appends a new child; nothing here removes earlier children.
 */
class FastMessagePartsView(
    context: Context,
    val actions: FastAgentPresenterImpl,
    val canInteract: CollageSlot,
    val selectedModelId: CollageSlot,
    val disclosureStore: FastFinalPreviewUiState,
    val activityContext: FastAgentStateGetter,
    val streamingTextAnimationState: c0_2,
    val animateStreamingText: FastAgentStateGetter,
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        // Half the item gap above and below, so two stacked items show one full gap.
        setPadding(0, dimenSize(R.dimen.fast_agent_chat_item_half_gap), 0, dimenSize(R.dimen.fast_agent_chat_item_half_gap))
    }

    fun dimenSize(resourceId: Int): Int = resources.getDimensionPixelSize(resourceId)

    fun addActivityPart(messageId: String, role: FastMessageRole, part: FastMessagePart) {
        val activityView = FastAgentActivityView(
            context = context,
            actions = actions,
            canInteract = canInteract,
            disclosureStore = disclosureStore,
            activityContext = activityContext,
        )
        activityView.bind(
            FastActivityGroup(
                "$messageId:activity:${part.id}",
                messageId,
                role,
                listOf(part),
                (part as? FastMessagePart.Activity)?.runId,
            ),
        )
        addView(activityView, createLayoutParams())
    }

    fun addReasoningPart(itemId: String, part: FastMessagePart.Reasoning) {
        // Expansion is read and written under the same itemId and streaming pair, so the streaming
        // and finished states are stored separately.
        val expanded = disclosureStore.isExpanded(itemId, part.streaming)
        val reasoningView = FastAgentReasoningView(context)
        reasoningView.bind(
            part = part,
            expanded = expanded,
            onExpandedChange = { isExpanded ->
                disclosureStore.setExpanded(itemId, part.streaming, isExpanded)
            },
        )
        addView(reasoningView, createLayoutParams())
    }

    companion object {
        @JvmStatic
        fun createLayoutParams(): LayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        )
    }
}
