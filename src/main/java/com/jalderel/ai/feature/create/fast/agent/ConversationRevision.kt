/*
 * Pairs a conversation's message list with its current stream status.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastUiMessage

data class ConversationRevision(val messages: List<FastUiMessage>, val streamStatus: StreamStatus)
