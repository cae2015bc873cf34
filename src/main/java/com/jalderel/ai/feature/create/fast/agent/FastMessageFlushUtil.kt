/*
 * Turns parts buffered from one message into a single grouped row. Each flush adds nothing for an
 * empty buffer. Otherwise it appends one row whose id joins the message id with the first buffered
 * part's id, then resets the buffer so later parts start a new group. Ref.ObjectRef lets the
 * caller's buffer variable itself be replaced.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import kotlin.jvm.internal.Ref

object FastMessageFlushUtil {
    fun flushActivityMessages(
        activityMessages: Ref.ObjectRef<MutableList<FastMessagePart>>,
        rows: MutableList<FastAgentItem>,
        message: FastUiMessage,
    ) {
        if (activityMessages.element.isNotEmpty()) {
            // Message "m1" with first part "p3" gives the id "m1:activity:p3"; toList gives the
            // row its own copy of the parts.
            rows += FastActivityGroup(
                "${message.id}:activity:${activityMessages.element.first().id}",
                message.id,
                message.role,
                activityMessages.element.toList(),
                null,
            )
            // The row already holds a copy, so swapping in a new list leaves that row's parts
            // unchanged.
            activityMessages.element = mutableListOf()
        }
    }

    fun flushImageMessages(
        imageMessages: Ref.ObjectRef<MutableList<FastMessagePart.File>>,
        rows: MutableList<FastAgentItem>,
        message: FastUiMessage,
    ) {
        if (imageMessages.element.isNotEmpty()) {
            // The same scheme applies here: message "m1" with first file "f2" gives the id
            // "m1:images:f2".
            rows += ImageGrid(
                id = "${message.id}:images:${imageMessages.element.first().id}",
                messageId = message.id,
                role = message.role,
                files = imageMessages.element.toList(),
            )
            imageMessages.element = mutableListOf()
        }
    }
}
