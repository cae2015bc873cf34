/*
 * Immutable snapshot of the task list screen: items, filter, paging anchor and loading flags.
 */
package com.jalderel.ai.ui.widgets.task

data class TaskCenterState(
    val tasks: List<TaskItem>,
    val isLoading: Boolean,
    val filter: String,
    val anchor: String?,
    val hasMore: Boolean,
    val isLoadingMore: Boolean,
    val isRefreshing: Boolean
)
