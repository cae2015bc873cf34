/*
 * Loads a thread's messages through agentService.loadMessages and returns its Result unchanged.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastThreadMessages

internal suspend fun AgentRepository.loadAgentMessages(threadId: String): Result<FastThreadMessages> =
    agentService.loadMessages(threadId)
