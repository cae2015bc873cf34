package com.jalderel.ai.spec.agent

/**
 * Agent 一步消息。
 */
data class BaseStepMessage(
    val id: String,
    val status: String,
    val taskName: String,
    val content: String? = null,
    val answer: String? = null,
    val displayTaskName: String? = null,
    val reviewSummary: String? = null,
)
