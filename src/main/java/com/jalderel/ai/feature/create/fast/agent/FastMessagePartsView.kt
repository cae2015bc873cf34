/*
 * Renders a message's parts as a vertical stack with one child view per part. Activity parts
 * become FastAgentActivityView children, each bound to a single-part group. Reasoning parts become
 * FastAgentReasoningView children whose expanded state lives in the shared disclosure store.
 * Callbacks and the store are handed through to the children. Callers append parts in display
 * order, and nothing here removes children.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.StreamingTextAnimationState
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

class FastMessagePartsView(
    context: Context,
    val actions: FastAgentPresenterImpl,
    val canInteract: (String, FastMessagePart) -> Boolean,
    val selectedModelId: (String, String) -> String?,
    val disclosureStore: MarkdownDisclosureStore,
    val activityContext: () -> FastAgentPresentationContext,
    val streamingTextAnimationState: StreamingTextAnimationState,
    val animateStreamingText: () -> Boolean,
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        // Top and bottom padding both use the half-gap dimension, with no horizontal padding.
        setPadding(0, dimenSize(R.dimen.fast_agent_chat_item_half_gap), 0, dimenSize(R.dimen.fast_agent_chat_item_half_gap))
    }

    fun dimenSize(resourceId: Int): Int = resources.getDimensionPixelSize(resourceId)

    /**
     * This returns exactly what dimenSize returns: getDimensionPixelSize rounds to whole pixels,
     * and a non-zero size is kept at one pixel or more.
     */
    fun dimenPx(resourceId: Int): Int = dimenSize(resourceId)

    /** The store under the name the chat adapter hands to activity views. */
    val markdownStyler: MarkdownDisclosureStore get() = disclosureStore

    /**
     * This exposes the lambda itself rather than its result, so each caller reads the current
     * context when it invokes it.
     */
    val presentationState: () -> FastAgentPresentationContext get() = activityContext

    fun addActivityPart(messageId: String, role: FastMessageRole, part: FastMessagePart) {
        // The child receives the activityContext lambda rather than a snapshot, so it sees context
        // changes made after binding.
        val activityView = FastAgentActivityView(
            context = context,
            actions = actions,
            canInteract = canInteract,
            disclosureStore = disclosureStore,
            presentationContext = activityContext,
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
        // The expanded state is keyed by item id together with the streaming flag. The toggle
        // below reuses the streaming value captured at bind time.
        val expanded = disclosureStore.isExpanded(itemId, part.streaming)
        val reasoningView = FastAgentReasoningView(context)
        reasoningView.bind(
            part = part,
            expanded = expanded,
            onToggle = {
                disclosureStore.toggleExpanded(itemId, part.streaming)
            },
        )
        addView(reasoningView, createLayoutParams())
    }

    companion object {
        /**
         * Each child is full width with wrapped height. JvmStatic lets Java callers use this
         * without going through the companion.
         */
        @JvmStatic
        fun createLayoutParams(): LayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        )
    }
}
