/*
 * Loads a thread's agent messages by delegating to agentService, returning its Result as is.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastThreadMessages

suspend fun FastAgentViewModel.loadMessages(
  threadId: String,
): Result<FastThreadMessages> =
  agentService.loadMessages(threadId)
