package com.jalderel.ai.spec.task

/**
 * 通用任务条目 schema。
 */
data class TaskItem(
    val id: String,
    val title: String,
    val coverUrl: String?,
    val createType: String,
    val mode: String?,
    val status: TaskItemStatus,
    val progress: Int = 0,
    val createdAt: Long,
    val agentScheme: String? = null,
    val ext: String? = null
)
