package com.jalderel.ai.feature.create.fast.agent

/**
 * Snapshot of messages and stream status. Data class equality lets two revisions be compared by
 * content.
 */
data class FastConversationContentRevision(val messages: List<FastAgentMessage>, val streamStatus: FastAgentStreamStatus)
