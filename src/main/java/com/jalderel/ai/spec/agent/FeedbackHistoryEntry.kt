package com.jalderel.ai.spec.agent

/**
 * 反馈历史记录条目：反馈文本和所在步骤上下文。
 */
data class FeedbackHistoryEntry(
    val feedbackText: String,
    val contextSummary: String? = null,
)
