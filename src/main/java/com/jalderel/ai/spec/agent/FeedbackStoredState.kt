/*
 * Holds feedback selections keyed by "thread:item" strings, and history lists keyed by trimmed
 * thread id.
 */
package com.jalderel.ai.spec.agent

data class FeedbackStoredState(
    val feedbackMap: Map<String, FeedbackSelection> = emptyMap(),
    val feedbackHistoryMap: Map<String, List<FeedbackHistoryEntry>> = emptyMap(),
) {
    fun history(threadId: String): List<FeedbackHistoryEntry> {
        return feedbackHistoryMap[threadId.trim()].orEmpty()
    }

    /**
     * The trailing colon keeps thread "t1" from matching keys that belong to thread "t10".
     */
    fun selections(threadId: String): Map<String, FeedbackSelection> {
        val prefix = "${threadId.trim()}:"
        return feedbackMap.filterKeys { it.startsWith(prefix) }
    }
}
