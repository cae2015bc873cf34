/*
 * A message-list item that carries only an id; AgentIdentityItem is another name for the same
 * type.
 */
package com.jalderel.ai.feature.create.fast.agent

data class AssistantIdentity(override val id: String) : FastMessageItem
typealias AgentIdentityItem = AssistantIdentity
