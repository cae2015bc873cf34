/*
 * Pairs an opened thread's id with its agent kind; toString prints it as Opened(...).
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentKind

internal data class OpenedAgentThread(
    val threadId: String,
    val agentKind: FastAgentKind,
) : FastAgentListener {
    override fun toString(): String = "Opened(threadId=$threadId, agentKind=$agentKind)"
}
