package com.jalderel.ai.feature.create.fast.agent

/**
 * Indicator state with an optional revision and a history-browsing flag.
 */
data class FastConversationActivityIndicatorState(
    val revision: ConversationRevision?,
    val browsingHistory: Boolean,
    val visible: Boolean
)

typealias FastAgentActivityIndicatorState = FastConversationActivityIndicatorState

typealias ActivityIndicatorState = FastConversationActivityIndicatorState
