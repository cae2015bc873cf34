package com.jalderel.ai.spec.task

/** 任务中心列表分页结果：cursor 锚点 + 是否还有更多。 */
data class TaskCenterPage(
    val items: List<TaskItem>,
    val anchor: String?,
    val hasMore: Boolean
)
