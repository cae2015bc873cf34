/*
 * Builds trimmed "thread:item" keys from two ids or from a FeedbackContext, which uses its
 * serialNo as the thread.
 */
package com.jalderel.ai.spec.agent

object FeedbackStateKey {
    /**
     * Example: " t1 " and "a " give "t1:a".
     */
    fun make(threadId: String, itemId: String): String {
        return "${threadId.trim()}:${itemId.trim()}"
    }

    fun make(context: FeedbackContext): String {
        return make(context.serialNo, itemId(context))
    }

    fun itemId(context: FeedbackContext): String {
        // Without an explicit item id, fall back to "stepId:itemIndex"
        return context.itemId?.trim()
            ?: "${context.stepId}:${context.itemIndex}"
    }
}
