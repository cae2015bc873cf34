package com.jalderel.ai.feature.create.fast.agent

/**
 * The service Result is returned unchanged, so the caller handles any failure.
 */
private suspend fun FastAgentViewModel.MessagesLoader(threadId: String): Result<List<AgentMessage>> =
        agentService.loadMessages(threadId)
