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

/** The part item under the name the chat adapter uses. */
typealias AgentPartItem = FastMessagePartItem

/** The id of the shown part ("messageId:partId"). */
val FastMessagePartItem.partId: String get() = id

/** Consecutive user images of one message, shown together as a grid. */
data class FastMessageImagesItem(
    override val id: String,
    val messageId: String,
    val files: List<FastMessagePart.File>,
) : FastAgentItem
