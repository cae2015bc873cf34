/*
 * A data class that wraps loaded thread messages and is typed as a FastAgentListener.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastThreadMessages

data class MessagesLoaded(
    val value: FastThreadMessages,
) : FastAgentListener
