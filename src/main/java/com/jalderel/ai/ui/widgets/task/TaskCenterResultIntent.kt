/*
 * Result intents for the task center, each subclass carrying one outcome: a task page with its
 * paging anchor and hasMore flag, an error string, or one task's deletion, rename or update.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.mvi.ResultIntent

/** TaskCenter 结果意图 */
sealed class TaskCenterResultIntent : ResultIntent {
    data class TasksLoaded(
        val tasks: List<TaskItem>,
        val anchor: String?,
        val hasMore: Boolean
    ) : TaskCenterResultIntent()
    /**
     * Same fields as TasksLoaded; the separate type lets a handler tell an appended page from a
     * first load.
     */
    data class TasksAppended(
        val tasks: List<TaskItem>,
        val anchor: String?,
        val hasMore: Boolean
    ) : TaskCenterResultIntent()
    data class LoadFailed(val error: String) : TaskCenterResultIntent()
    data class LoadMoreFailed(val error: String) : TaskCenterResultIntent()
    data class TaskDeleted(val taskId: String) : TaskCenterResultIntent()
    data class TaskRenamed(val taskId: String, val newName: String) : TaskCenterResultIntent()
    data class TaskUpdated(val task: TaskItem) : TaskCenterResultIntent()
}
