package app.tasks

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the latest known state of each task, keyed by task id.
 */
object TaskStateStore {
    /**
     * Every change publishes a new immutable map, so collectors never see a half-applied update.
     */
    private val _states = MutableStateFlow<Map<String, DownloadItem>>(emptyMap())
    val states: StateFlow<Map<String, DownloadItem>> = _states.asStateFlow()
    /** The writable map, for callers that update several fields of a task at once. */
    val tasks: MutableStateFlow<Map<String, DownloadItem>> get() = _states

    fun putState(state: DownloadItem) {
        _states.update { it + (state.taskId to state) }
    }

    /**
     * Moves [taskId] into the FAILED state with [error] if it is still queued or downloading.
     */
    fun failTask(taskId: String, error: String) {
        // update reruns this lambda if another writer changed the map meanwhile, so it must stay
        // free of side effects.
        _states.update { current ->
            val existing = current[taskId]
            val updated = existing
                ?.takeIf {
                    it.status == DownloadStatus.QUEUED
                        || it.status == DownloadStatus.DOWNLOADING
                }
                ?.copy(
                    status = DownloadStatus.FAILED,
                    error = error
                )
                ?: existing
            // An unknown id stays absent, and a task in any other status is written back
            // unchanged.
            if (updated == null) current - taskId else current + (taskId to updated)
        }
    }

    fun getTaskState(taskId: String): DownloadItem? = _states.value[taskId]
}
