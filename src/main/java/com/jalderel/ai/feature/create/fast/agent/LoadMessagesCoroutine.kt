/*
 * Loads a thread's agent messages by delegating to agentService, returning its Result as is.
 */
package com.jalderel.ai.feature.create.fast.agent

suspend fun FastAgentViewModel.loadMessages(
  threadId: String,
): Result<List<FastAgentMessage>> =
  agentService.loadMessages(threadId)
