/*
 * Keeps the task center's list state and turns each user intent into a new state, an optional
 * command and side effects. Command outcomes come back as result intents, which reduceResult folds
 * into the state. The anchor and hasMore fields carry paging from one FetchTasks result to the
 * next request. The isLoading, isLoadingMore and isRefreshing flags gate whether another page may
 * be requested.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Starts on the "all" filter with an empty list and hasMore true, so a LoadMore can page before
 * any fetch has reported.
 */
class TaskCenterStore(
) : MviStore<TaskCenterState>(
    TaskCenterState(
        filter = "all",
        anchor = null,
        tasks = emptyList(),
        isLoading = false,
        hasMore = true,
        isLoadingMore = false,
        isRefreshing = false
    )
) {

    // Step 1: Translate user intent to new state and optional command
    override fun reduceUser(state: TaskCenterState, intent: UserIntent): ReduceResult<TaskCenterState> {
        // Only page further when more data exists and no load of any kind is running
        val canLoadMore = state.hasMore && !state.isLoadingMore && !state.isLoading && !state.isRefreshing
        // Refresh and SetFilter both reset paging to the first page, but only SetFilter sets
        // isLoading; Refresh sets just isRefreshing, and neither clears the shown tasks before
        // results arrive.
        val next = when (intent) {
            is TaskCenterUserIntent.Refresh ->
                state.copy(anchor = null, hasMore = true, isLoadingMore = false, isRefreshing = true)
            is TaskCenterUserIntent.SetFilter ->
                state.copy(filter = intent.filter, isLoading = true, anchor = null, hasMore = true, isLoadingMore = false)
            is TaskCenterUserIntent.LoadMore ->
                when (canLoadMore) {
                    true -> state.copy(isLoadingMore = true)
                    // A gated-off LoadMore also yields no command below, so repeated scroll
                    // triggers during a fetch are ignored.
                    false -> state
                }
            else -> state
        }
        val command: TaskCenterCommand? = when (intent) {
            is TaskCenterUserIntent.Refresh -> TaskCenterCommand.FetchTasks(anchor = null)
            is TaskCenterUserIntent.SetFilter -> TaskCenterCommand.FetchTasks(anchor = null)
            is TaskCenterUserIntent.LoadMore -> when (canLoadMore) {
                // next.anchor equals state.anchor here because LoadMore never changes it; it is
                // the cursor stored by the last result, or null.
                true -> TaskCenterCommand.FetchTasks(anchor = next.anchor)
                false -> null
            }
            is TaskCenterUserIntent.CancelTask -> TaskCenterCommand.Cancel(intent.taskId)
            is TaskCenterUserIntent.RetryTask -> TaskCenterCommand.Retry(intent.taskId)
            is TaskCenterUserIntent.DeleteTask -> TaskCenterCommand.DeleteTask(intent.taskId)
            is TaskCenterUserIntent.RenameTask -> TaskCenterCommand.RenameTask(intent.taskId, intent.newName)
            is TaskCenterUserIntent.ViewResult -> null
            else -> null
        }
        val effects: List<TaskCenterSideEffect> = when (intent) {
            is TaskCenterUserIntent.ViewResult -> {
                // The URL is null when the task is not in the list or has none, and the navigation
                // effect is still emitted.
                val url = state.tasks.firstOrNull { it.taskId == intent.taskId }?.resultUrl
                listOf(TaskCenterSideEffect.NavigateToResult(intent.taskId, url))
            }
            else -> emptyList()
        }
        return ReduceResult(next, command, effects)
    }

    // Step 2: Apply command result to new state and optional side effects
    override fun reduceResult(state: TaskCenterState, intent: ResultIntent): TerminalResult<TaskCenterState> = when (intent) {
        is TaskCenterResultIntent.TasksLoaded -> {
            // Filtering runs on the client, so a page can hold fewer rows than were fetched; for
            // example, "completed" over three tasks with one completed keeps one.
            val filtered = filterByStatus(state.filter, intent.tasks)
            // Replaces the whole list and clears every loading flag, which ends a refresh and a
            // filter change alike.
            val next = state.copy(tasks = filtered, isLoading = false, anchor = intent.anchor, hasMore = intent.hasMore, isLoadingMore = false, isRefreshing = false)
            TerminalResult(next)
        }
        is TaskCenterResultIntent.TasksAppended -> {
            val filteredNew = filterByStatus(state.filter, intent.tasks)
            // distinctBy keeps the first occurrence, so a task already shown keeps its position
            // and its copy from the new page is dropped.
            val all = (state.tasks + filteredNew).distinctBy { it.taskId }
            val next = state.copy(tasks = all, anchor = intent.anchor, hasMore = intent.hasMore, isLoadingMore = false)
            TerminalResult(next)
        }
        is TaskCenterResultIntent.LoadMoreFailed -> {
            // Anchor and hasMore are left as they were, so the next LoadMore requests the same
            // page again.
            TerminalResult(state.copy(isLoadingMore = false))
        }
        is TaskCenterResultIntent.TaskUpdated -> {
            // A task whose id is not in the list is ignored rather than added.
            val next = state.copy(tasks = state.tasks.map { if (it.taskId == intent.task.taskId) intent.task else it })
            TerminalResult(next)
        }
        is TaskCenterResultIntent.LoadFailed -> {
            TerminalResult(state.copy(isLoading = false, isRefreshing = false))
        }
        is TaskCenterResultIntent.TaskRenamed -> {
            val next = state.copy(
                tasks = state.tasks.map {
                    // The local copy is renamed without a refetch and stamped with the device
                    // clock.
                    if (it.taskId == intent.taskId) it.copy(name = intent.newName, updatedAt = System.currentTimeMillis())
                    else it
                }
            )
            TerminalResult(next, listOf(TaskCenterSideEffect.ShowToast("Task renamed")))
        }
        is TaskCenterResultIntent.TaskDeleted -> {
            // Removing an absent id leaves the list unchanged, yet the toast is still shown.
            val next = state.copy(tasks = state.tasks.filter { it.taskId != intent.taskId })
            TerminalResult(next, listOf(TaskCenterSideEffect.ShowToast("Task deleted")))
        }
        else -> TerminalResult(state)
    }

    companion object {
        /**
         * Any filter other than the two status names, including "all", returns the list
         * unfiltered.
         */
        private fun filterByStatus(filter: String, tasks: List<TaskItem>): List<TaskItem> =
            when (filter) {
                "in_progress" -> tasks.filter { it.status == "in_progress" }
                "completed" -> tasks.filter { it.status == "completed" }
                else -> tasks
            }
    }
}
