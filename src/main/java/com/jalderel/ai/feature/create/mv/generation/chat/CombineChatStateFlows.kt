/*
 * Merges chat items, the recovering flag and the UI state into one filtered message list, and
 * hands each result to a ChatFlowCollector.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import kotlinx.coroutines.flow.combine

internal class CombineChatStateFlows(
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        // combine emits nothing until all three flows have emitted once, then recomputes the list
        // whenever any of them changes.
        combine(
            fragment.mvViewModel.chatItems,
            fragment.mvViewModel.isRecovering,
            fragment.mvViewModel.uiState,
        ) { messages, isResuming, uiState ->
            FilterChatMessages(fragment).invoke(
                messages = messages,
                isResuming = isResuming,
                uiState = uiState,
            )
        }.collect(ChatFlowCollector(fragment, 1))
    }
}
