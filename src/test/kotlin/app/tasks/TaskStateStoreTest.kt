/*
 * Checks that failTask marks an in-progress download FAILED with its message, leaves a SAVED one
 * unchanged and adds nothing for an unknown id.
 */
package app.tasks

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TaskStateStoreTest {
    /**
     * Every item for one id compares equal, so the SAVED check can rebuild the expected value.
     */
    private fun item(id: String, status: DownloadStatus) = DownloadItem(id, "https://cdn.test/$id.mp4", "$id.mp4", status = status)

    @Test
    fun failTaskOnlyFailsQueuedOrRunningTasks() {
        TaskStateStore.putState(item("running", DownloadStatus.DOWNLOADING))
        TaskStateStore.putState(item("saved", DownloadStatus.SAVED))

        TaskStateStore.failTask("running", "network lost")
        TaskStateStore.failTask("saved", "late error")
        TaskStateStore.failTask("unknown", "no such task")

        val failed = TaskStateStore.getTaskState("running")!!
        assertEquals(DownloadStatus.FAILED, failed.status)
        assertEquals("network lost", failed.error)
        assertEquals(item("saved", DownloadStatus.SAVED), TaskStateStore.getTaskState("saved"))
        assertNull(TaskStateStore.getTaskState("unknown"))
    }
}
