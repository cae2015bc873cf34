/*
 * A message-list item that groups one message's file parts together with that message's id and
 * role.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

data class ImageGrid(
    override val id: String,
    val messageId: String,
    val role: FastMessageRole,
    val files: List<FastMessagePart.File>,
) : FastMessageItem
