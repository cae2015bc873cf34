/*
 * Handles a tap on a task row: mode 0 sends a ViewResult intent with the task's id to the owner's
 * store, any other mode calls owner.showTaskActions.
 */
package com.jalderel.ai.ui.widgets.task

// mode 0：查看结果；其他：弹出任务操作
class TaskCenterItemClickAction(
    private val owner: TaskCenterView,
    private val mode: Int,
) : (TaskItem) -> Unit {
    override fun invoke(task: TaskItem) {
        when (mode) {
            0 -> owner.store.send(TaskCenterUserIntent.ViewResult(task.taskId))
            1 -> owner.showTaskActions(task)
            else -> owner.showTaskActions(task)
        }
    }
}
