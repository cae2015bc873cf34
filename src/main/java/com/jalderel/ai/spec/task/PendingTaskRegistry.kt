/*
 * Contract for a registry of in-progress tasks, which callers observe through a StateFlow list.
 */
package com.jalderel.ai.spec.task

import kotlinx.coroutines.flow.StateFlow
import org.json.JSONException

/**
 * 全局"进行中任务登记簿"。
 *
 * 任务开始时 [register]，结束后 [unregister]；[hasAnyPending] 表示当前是否还有登记中的任务。
 */
interface PendingTaskRegistry {
    @Throws(JSONException::class)
    fun register(task: PendingTask)

    @Throws(JSONException::class)
    fun unregister(taskId: String)

    val pendingTasks: StateFlow<List<PendingTask>>

    /**
     * The default reads only the flow's current value, so it reflects the registry at the moment
     * of the call.
     */
    fun hasAnyPending(): Boolean = pendingTasks.value.isNotEmpty()

    fun clearAll()
}
