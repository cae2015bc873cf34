/*
 * Executes task-center commands and reports each outcome back to the store as a result intent.
 * FetchTasks maps the store's filter string to a TaskFilter, asks TaskCenterService for one page,
 * converts each service task into a TaskItem, and sends a replace or an append depending on
 * whether an anchor was supplied. Cancel, Retry, rename and delete never call the service: after a
 * 200 ms pause each sends a locally built result so the store updates its own list. Every path
 * suspends, so commands run on the caller's coroutine.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.spec.task.TaskCenterService
import com.jalderel.ai.spec.task.TaskFilter
import com.jalderel.ai.spec.task.TaskItemStatus
import kotlinx.coroutines.delay

class TaskCenterCommandHandler(
    private val store: TaskCenterStore,
    private val taskService: TaskCenterService,
) {
    suspend fun handleCommand(command: TaskCenterCommand) {
        when (command) {
            is TaskCenterCommand.FetchTasks -> fetchTasks(command)
            is TaskCenterCommand.Cancel -> {
                // mock: 延迟后在本地将任务置为已取消
                delay(200)
                // Built from constants except the id: mock name and type texts, null mode,
                // progress 0, and both timestamps set to the current time.
                store.send(TaskCenterResultIntent.TaskUpdated(TaskItem(
                    taskId = command.taskId, name = CancelledName_mock, createType = CancelledTypeText_mock, mode = null,
                    status = "cancelled", progress = 0, message = null, resultUrl = null, thumbnailUrl = null,
                    createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis())))
            }
            is TaskCenterCommand.Retry -> {
                // mock: 延迟后在本地将任务置为进行中
                delay(200)
                // Same shape as the cancel result, but with status in_progress, a mode and a
                // message, so the row reads as running again from progress 0.
                store.send(TaskCenterResultIntent.TaskUpdated(TaskItem(
                    taskId = command.taskId, name = RetryingName_mock, createType = RetryingTypeText_mock,
                    mode = RetryingModeText_mock, status = "in_progress", progress = 0, resultUrl = null, thumbnailUrl = null,
                    message = RetryingStatusText_mock,
                    createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis())))
            }
            is TaskCenterCommand.RenameTask -> {
                // mock: 延迟后在本地重命名
                delay(200)
                store.send(TaskCenterResultIntent.TaskRenamed(command.taskId, command.newName))
            }
            is TaskCenterCommand.DeleteTask -> {
                // mock: 延迟后在本地删除
                delay(200)
                // Only the id is sent; removing the row is left to how the store handles
                // TaskDeleted.
                store.send(TaskCenterResultIntent.TaskDeleted(command.taskId))
            }
        }
    }

    // 拉取任务列表：anchor==null 为刷新，否则为加载更多
    private suspend fun fetchTasks(command: TaskCenterCommand.FetchTasks) {
        // A single snapshot is read; the flags and filter used below do not follow state changes
        // made while the request is running.
        val state = store.state.value
        // 刷新或加载更多时，结果至少在 MinRefreshDurationMs 之后才下发
        val minDurationMs = if (state.isRefreshing || state.isLoadingMore) MinRefreshDurationMs else 0L
        val start = System.currentTimeMillis()

        // Any unrecognised filter string, including all, falls back to TaskFilter.ALL.
        val filter = when (state.filter) {
            "in_progress" -> TaskFilter.IN_PROGRESS
            "completed" -> TaskFilter.COMPLETED
            else -> TaskFilter.ALL
        }
        val result = taskService.getTasks(filter, command.anchor, PageSize)
        val error = result.exceptionOrNull()

        val elapsed = System.currentTimeMillis() - start
        // Pads the call up to the minimum: a refresh answered in 150 ms waits another 250 ms, one
        // taking 400 ms or more waits none, and with minDurationMs 0 no delay happens.
        if (minDurationMs - elapsed > 0) delay(minDurationMs - elapsed)

        // Failures are split by anchor: no anchor gives LoadFailed, an anchor gives
        // LoadMoreFailed; a null exception message becomes load failed.
        if (error != null) {
            val msg = error.message ?: "load failed"
            if (command.anchor == null) store.send(TaskCenterResultIntent.LoadFailed(msg))
            else store.send(TaskCenterResultIntent.LoadMoreFailed(msg))
            return
        }

        // Cannot throw here, because a null exceptionOrNull means the Result holds a value.
        val page = result.getOrThrow()
        // updatedAt reuses createdAt and resultUrl is always null; only in-progress tasks get the
        // Generating message.
        val items = page.items.map { task ->
            TaskItem(
                taskId = task.id,
                name = task.title,
                createType = task.createType,
                mode = task.mode,
                status = when (task.status) {
                    // There is no else branch, so every TaskItemStatus value must map to one of
                    // these four status strings.
                    TaskItemStatus.PENDING -> "pending"
                    TaskItemStatus.IN_PROGRESS -> "in_progress"
                    TaskItemStatus.COMPLETED -> "completed"
                    TaskItemStatus.FAILED -> "failed"
                },
                progress = task.progress,
                message = if (task.status == TaskItemStatus.IN_PROGRESS) "Generating" else null,
                resultUrl = null,
                thumbnailUrl = task.coverUrl,
                createdAt = task.createdAt,
                updatedAt = task.createdAt,
                agentScheme = task.agentScheme,
                ext = task.ext,
            )
        }
        // page.anchor and page.hasMore are forwarded with the items, so a later FetchTasks can
        // continue from where this page ended.
        if (command.anchor == null) {
            store.send(TaskCenterResultIntent.TasksLoaded(items, page.anchor, page.hasMore))
        } else {
            store.send(TaskCenterResultIntent.TasksAppended(items, page.anchor, page.hasMore))
        }
    }

    companion object {
        /**
         * Page size passed to getTasks on every fetch, first page or later.
         */
        private const val PageSize = 20
        private const val MinRefreshDurationMs = 400L
        // 已取消态 mock 字段
        private const val CancelledName_mock = "Generation cancelled"
        private const val CancelledTypeText_mock = "Music to audio"
        // 重试后分支 mock 字段
        private const val RetryingName_mock = "Support high quality"
        private const val RetryingTypeText_mock = "Generate music"
        private const val RetryingModeText_mock = "V5"
        private const val RetryingStatusText_mock = "In progress"
    }
}
