package com.jalderel.ai.spec.ai

/**
 * AI 任务提交结果。
 */
public data class SubmitResult(
    val taskId: String,
    val estimatedTime: Int? = null,
    val queuePosition: Int? = null,
)
