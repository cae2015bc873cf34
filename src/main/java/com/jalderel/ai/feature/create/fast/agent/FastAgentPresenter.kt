package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart

/**
 * What the chat list's rows ask of the chat view. FastAgentPresenterImpl answers for a
 * FastAgentChatView; the row views, cards and adapter hold it under the names below.
 */
interface FastAgentPresenter {
    /** A finished storyboard part was tapped. */
    fun openStoryboard(messageId: String, part: FastMessagePart)
}

typealias FastAgentMessageActions = FastAgentPresenterImpl
typealias AgentChatActions = FastAgentPresenterImpl
typealias FastAgentActions = FastAgentPresenterImpl
typealias FastAgentPartActions = FastAgentPresenterImpl
typealias ReceiptMarker = FastAgentPresenterImpl

/** The expand state of the chat's reasoning blocks and activity cards. */
typealias MarkdownDisclosureStore = MarkdownTextStyler

/** Review statuses and the awaiting-action check, in the form the review views call. */
object MessageApprover {
    val resolvedStatuses: Set<String> get() = com.jalderel.ai.feature.create.fast.agent.resolvedStatuses

    @JvmStatic
    fun isPartAwaitingAction(state: FastAgentChatState, messageId: String, part: FastMessagePart): Boolean =
        state.isPartAwaitingAction(messageId, part)
}
