/*
 * Lists each user action the task center accepts. TaskCenterStore maps each one to state changes,
 * a command or a navigation effect, and ViewResult produces navigation only, with no command.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.mvi.UserIntent

sealed class TaskCenterUserIntent : UserIntent {
    data object Refresh : TaskCenterUserIntent()
    data class SetFilter(val filter: String) : TaskCenterUserIntent()
    data object LoadMore : TaskCenterUserIntent()
    data class CancelTask(val taskId: String) : TaskCenterUserIntent()
    data class RetryTask(val taskId: String) : TaskCenterUserIntent()
    data class ViewResult(val taskId: String) : TaskCenterUserIntent()
    data class RenameTask(val taskId: String, val newName: String) : TaskCenterUserIntent()
    data class DeleteTask(val taskId: String) : TaskCenterUserIntent()
}
