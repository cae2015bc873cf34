/*
 * Drives VideoDownloadService under Robolectric against a StubServer that stands in for the
 * backend. enqueueVideoDownload starts the service with an intent. Each test takes that intent
 * from the shadow application and feeds it to a service built by hand. The test then polls
 * TaskStateStore while idling the main looper, until the task reaches READY_TO_SAVE or ten seconds
 * pass. The stub's origin is set before the application is first fetched, and stopKoin in tearDown
 * lets the next test's application start Koin again.
 */
package com.jalderel.ai.service

import android.app.NotificationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.stub.StubState
import com.jalderel.ai.spec.download.DownloadDestination
import config.apienv.ApiEnv
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import util.enqueueVideoDownload

/** A video download handed to the service from the app runs in the foreground and ends ready to save, with its notification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class VideoDownloadServiceTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    @Test
    fun aQueuedDownloadIsReadyToSaveAndNotified() {
        val app = RuntimeEnvironment.getApplication()
        enqueueVideoDownload(app, server.baseUrl + "files/" + StubState.PLACEHOLDER_VIDEO, "clip.mp4", taskId = "job-1", destination = DownloadDestination.FILES)
        // Under Robolectric a started service is only recorded, so the intent is read back here
        // and replayed into a built service.
        val intent = shadowOf(app).nextStartedService
        // startCommand passes flags 0 and start id 1, and get returns the service so its fields
        // can be checked.
        val service = Robolectric.buildService(VideoDownloadService::class.java, intent).create().startCommand(0, 1).get()

        val deadline = System.currentTimeMillis() + 10_000
        // The download runs off the main thread. Each pass runs what it posted to the main looper,
        // then sleeps 20 ms. If the deadline passes, the loop ends and the assertions below show
        // the status that was reached.
        while (TaskStateStore.getTaskState("job-1")?.status != DownloadStatus.READY_TO_SAVE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val task = TaskStateStore.getTaskState("job-1")!!
        assertEquals(DownloadStatus.READY_TO_SAVE, task.status)
        // The temp file must hold exactly as many bytes as the stub stored for the placeholder
        // video.
        assertEquals(server.state.uploads[StubState.PLACEHOLDER_VIDEO]!!.bytes.size.toLong(), File(task.tempFilePath!!).length())
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification id is the task id's hashCode, in both the system NotificationManager
        // and the service's own notifications map.
        assertNotNull(shadowOf(manager).getNotification("job-1".hashCode()))
        assertNotNull(service.notifications["job-1".hashCode()])
    }

    @Test
    fun aCancelAfterTheDownloadEndedLeavesTheNextDownloadOfTheSameTaskRunning() {
        val app = RuntimeEnvironment.getApplication()
        val url = server.baseUrl + "files/" + StubState.PLACEHOLDER_VIDEO
        enqueueVideoDownload(app, url, "again.mp4", taskId = "job-2", destination = DownloadDestination.FILES)
        val first = Robolectric.buildService(VideoDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // The first download must finish first, so that the cancel below arrives after it ended.
        awaitStatus("job-2", DownloadStatus.READY_TO_SAVE)
        // A cancel for the task that comes after its download ended.
        first.downloadService.cancel("job-2")

        // The same video downloaded again under the same task id.
        enqueueVideoDownload(app, url, "again.mp4", taskId = "job-2", destination = DownloadDestination.FILES)
        // This second service instance is not kept, because only the stored task state is checked.
        Robolectric.buildService(VideoDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The second download must still reach READY_TO_SAVE even though the same id was cancelled
        // earlier.
        assertEquals(DownloadStatus.READY_TO_SAVE, awaitStatus("job-2", DownloadStatus.READY_TO_SAVE))
    }

    /**
     * Polls the same way as the loop in the first test. Returns the last status seen, which can be
     * another status or null if the deadline passes.
     */
    private fun awaitStatus(taskId: String, status: DownloadStatus): DownloadStatus? {
        val deadline = System.currentTimeMillis() + 10_000
        while (TaskStateStore.getTaskState(taskId)?.status != status && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return TaskStateStore.getTaskState(taskId)?.status
    }
}
