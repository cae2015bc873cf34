package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

data class FastMessagePartItem(
    override val id: String,
    val messageId: String,
    val role: FastMessageRole,
    val part: FastMessagePart,
) : FastAgentItem {
    /**
     * Prints "Part" instead of the data-class name, with the same fields.
     */
    override fun toString(): String =
        "Part(id=$id, messageId=$messageId, role=$role, part=$part)"
}
