/*
 * Bundles one outgoing message with its thread id, client run id, optional project and business
 * ids, and agent kind.
 */
package com.jalderel.ai.spec.fast.agent

data class FastChatCommand(
    val threadId: String,
    val clientRunId: String,
    val message: FastOutgoingMessage,
    val projectId: String?,
    val businessId: String?,
    val agentKind: FastAgentKind,
)
