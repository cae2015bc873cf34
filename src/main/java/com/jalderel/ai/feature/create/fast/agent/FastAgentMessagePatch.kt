/*
 * Holds one change to a chat message: its id, role, the part to apply, an optional sequence, a
 * merge mode and a terminal flag.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

data class FastAgentMessagePatch(
    val messageId: String,
    val role: FastMessageRole,
    val part: FastMessagePart,
    val sequence: Long?,
    val mergeMode: MergeMode,
    val terminal: Boolean
)
