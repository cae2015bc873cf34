/*
 * Pairs an outgoing message id with its parts, kept in list order.
 */
package com.jalderel.ai.spec.fast.agent

data class FastOutgoingMessage(
    val id: String,
    val parts: List<FastOutgoingMessagePart>,
)
