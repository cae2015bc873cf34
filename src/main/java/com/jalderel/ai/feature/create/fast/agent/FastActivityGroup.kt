package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole

/**
 * Several parts of one message shown as one item. This item's id is separate from messageId, and
 * runId may be null.
 */
data class FastActivityGroup(
  override val id: String,
  val messageId: String,
  val role: FastMessageRole,
  val parts: List<FastMessagePart>,
  val runId: String?,
) : FastAgentItem

typealias AgentActivityGroupItem = FastActivityGroup

/** The group id under the name the activity view uses. */
val FastActivityGroup.groupId: String get() = id
