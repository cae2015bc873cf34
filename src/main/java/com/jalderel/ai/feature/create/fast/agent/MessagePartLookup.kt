/*
 * Answers per-part questions for FastAgentChatView from a message id and a second argument. Kind 0
 * asks whether a message part can be retried; any other kind returns the asset recorded in
 * partToAssetId for a message and part id pair.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart

// Message part lookups of FastAgentChatView; kind selects which one.
class MessagePartLookup(
    private val view: FastAgentChatView,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val c = view
        val messageId = p1 as String
        when (kind) {
            0 -> {
                val part = p2 as FastMessagePart
                return c.canRetryPart(messageId, part.id)
            }
            else -> {
                val partId = p2 as String
                // The two ids are combined into the single key that partToAssetId is indexed by.
                val key = FastAgentChatView.resourceKey(messageId, partId)
                return c.resourceMap[key]
            }
        }
    }
}
