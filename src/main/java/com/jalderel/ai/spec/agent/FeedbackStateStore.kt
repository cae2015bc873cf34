/*
 * Declares how to load stored feedback state and how to record a successful selection, optionally
 * with a history entry.
 */
package com.jalderel.ai.spec.agent

interface FeedbackStateStore {
    fun load(): FeedbackStoredState

    fun recordSuccess(
        threadId: String,
        itemId: String,
        selection: FeedbackSelection,
        historyEntry: FeedbackHistoryEntry? = null,
    )
}
