/*
 * Loads a thread's messages by delegating to the view model's agent service and returns its
 * Result.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastThreadMessages

private suspend fun FastAgentViewModel.MessagesLoader(threadId: String): Result<FastThreadMessages> =
        agentService.loadMessages(threadId)
