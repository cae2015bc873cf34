/*
 * Commands the task center sends to its handler: load tasks from an optional anchor, or act on one
 * task by id.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.mvi.Command

sealed class TaskCenterCommand : Command {
    data class FetchTasks(val anchor: String?) : TaskCenterCommand()
    data class Cancel(val taskId: String) : TaskCenterCommand()
    data class Retry(val taskId: String) : TaskCenterCommand()
    data class DeleteTask(val taskId: String) : TaskCenterCommand()
    data class RenameTask(val taskId: String, val newName: String) : TaskCenterCommand()
}
