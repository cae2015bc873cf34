package com.jalderel.ai.spec.agent

/**
 * 反馈上下文逐级链中的一层。
 */
data class FeedbackContextLayer(
    val level: Int,
    val stepId: String,
    val stepTaskName: String,
    val contentType: String,
    val contentSummaryJson: String,
    val contentUrl: String? = null,
)
