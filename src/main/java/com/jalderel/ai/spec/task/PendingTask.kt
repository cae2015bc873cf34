package com.jalderel.ai.spec.task

/**
 * 一条"待响应但尚未结束"的任务记录。
 */
data class PendingTask(
    val taskId: String,
    val type: String,
    val payload: String,
    val createdAt: Long,
)
