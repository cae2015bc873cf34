package com.jalderel.ai.feature.create.fast.agent

/**
 * Indicator state with an optional revision and a history-browsing flag.
 */
data class FastConversationActivityIndicatorState(
    val revision: ConversationRevision?,
    val browsingHistory: Boolean,
    val visible: Boolean
) {
    /**
     * Leaving the bottom marks the user as browsing history; reaching it again clears that and
     * hides the indicator. The same instance comes back when nothing changes.
     */
    fun onScrolled(atBottom: Boolean): FastConversationActivityIndicatorState = when {
        atBottom && (browsingHistory || visible) -> copy(browsingHistory = false, visible = false)
        !atBottom && !browsingHistory -> copy(browsingHistory = true)
        else -> this
    }
}

/** The indicator's next state and whether the list should scroll to the latest message. */
data class IndicatorUpdate(val state: FastConversationActivityIndicatorState, val scrollToLatest: Boolean)

typealias FastAgentActivityIndicatorState = FastConversationActivityIndicatorState

typealias ActivityIndicatorState = FastConversationActivityIndicatorState
