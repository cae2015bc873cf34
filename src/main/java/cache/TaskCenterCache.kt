package cache

import com.jalderel.ai.spec.task.TaskCenterPage

/** Keeps the task-center page last loaded, so the create tab can warm its cover thumbnails. */
class TaskCenterCache {
    @Volatile
    private var page: TaskCenterPage? = null

    fun update(page: TaskCenterPage) {
        this.page = page
    }

    fun latest(): TaskCenterPage? = page
}
