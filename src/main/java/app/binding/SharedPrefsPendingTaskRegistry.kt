/*
 * Keeps pending tasks in a StateFlow mirrored to private preferences as one JSON array. The flow
 * starts from what load reads at construction, and each change builds a new list that save writes
 * to preferences and then publishes.
 */
package app.binding

import android.content.Context
import com.jalderel.ai.spec.task.PendingTask
import com.jalderel.ai.spec.task.PendingTaskRegistry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * The PendingTaskRegistry that Koin registers (KoinDefinitionDispatcher 17): tasks in progress,
 * kept in shared preferences as a JSON array so they survive a restart.
 */
class SharedPrefsPendingTaskRegistry(context: Context) : PendingTaskRegistry {
    private val prefs = context.getSharedPreferences("pending_tasks", Context.MODE_PRIVATE)
    /**
     * load runs once here, so a malformed stored array throws from the constructor.
     */
    private val tasks = MutableStateFlow(load())

    override val pendingTasks: StateFlow<List<PendingTask>> = tasks

    /**
     * Dropping any task with the same taskId first keeps ids unique, and a re-registered task
     * moves to the end of the list.
     */
    override fun register(task: PendingTask) = save(tasks.value.filter { it.taskId != task.taskId } + task)

    override fun unregister(taskId: String) = save(tasks.value.filter { it.taskId != taskId })

    override fun clearAll() = save(emptyList())

    private fun save(list: List<PendingTask>) {
        val array = JSONArray()
        list.forEach {
            array.put(JSONObject().put("taskId", it.taskId).put("type", it.type).put("payload", it.payload).put("createdAt", it.createdAt))
        }
        // apply commits asynchronously, so the flow below updates without waiting for the disk
        // write.
        prefs.edit().putString(KEY, array.toString()).apply()
        tasks.value = list
    }

    private fun load(): List<PendingTask> {
        // A missing value returns an empty list before any parsing.
        val array = JSONArray(prefs.getString(KEY, null) ?: return emptyList())
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            PendingTask(o.getString("taskId"), o.getString("type"), o.getString("payload"), o.getLong("createdAt"))
        }
    }

    private companion object {
        const val KEY = "tasks"
    }
}
