/*
 * Builds the list the chat shows from the raw messages. An empty resumed session gets a single
 * loading placeholder, and a completed read-only session has some item types removed.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import app.chat.items.AgentMessage
import app.chat.items.ChatMessage2
import app.chat.items.ContinueWithoutMemoryMessage
import app.chat.items.InsufficientCreditsItem
import app.chat.items.LoadingItem
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState

internal class FilterChatMessages(
    private val fragment: ChatFragment,
) {
    suspend operator fun invoke(
        messages: List<ChatMessage2>,
        isResuming: Boolean,
        uiState: MvGenerationUiState,
    ): List<ChatMessage2> = run {
        // Show a placeholder while a resumed session has no messages yet.
        val items = if (isResuming && messages.isEmpty()) {
            listOf(
                LoadingItem(
                    id = "resume_recovering",
                    label = fragment.getString(R.string.mv_chat_recovering_session),
                ),
            )
        } else {
            messages
        }
        // When the session is not read-only, the list passes through unchanged.
        if (!uiState.isCompletedReadOnly) {
            items
        } else {
            // Agent messages, continue-without-memory prompts and insufficient-credits items are
            // dropped, but LoadingItem is kept. For example, a resumed session with no messages in
            // read-only mode still yields just the loading item.
            items.filter { message ->
                message !is AgentMessage &&
                    message !is ContinueWithoutMemoryMessage &&
                    message !is InsufficientCreditsItem
            }
        }
    }
}
