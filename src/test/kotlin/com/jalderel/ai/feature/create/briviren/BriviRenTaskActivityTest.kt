/*
 * Robolectric tests for BriviRenTaskActivity. Each test seeds the fake service with a task keyed
 * by flow id, opens the activity for that flow, and polls until the screen shows the task. Koin is
 * started before each test with this instance's fake service and a SharedPreferences-backed local
 * store, and stopped after. The activity and the test therefore share the same `tasks` and
 * `retried` collections. `waitFor` lets asynchronous results land by idling the main looper
 * between short sleeps, and it fails the test if the condition never holds.
 */
package com.jalderel.ai.feature.create.briviren

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.jalderel.ai.R
import com.jalderel.ai.adapter.briviren.SharedPreferencesBriviRenStore
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenRecoveredParams
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenSessionRequest
import com.jalderel.ai.spec.briviren.BriviRenSessionResult
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskProgress
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BriviRenTaskActivityTest {
    /** The server side as the screen sees it: one task per flow, retry answers with a running task. */
    private class TasksByFlow : BriviRenService {
        /**
         * Keyed by flowUuid. `getTaskByFlow` returns null for an unknown key, which is the case
         * the missing-flow test exercises.
         */
        val tasks = HashMap<String, BriviRenTask>()
        /**
         * Task ids passed to `retryTask`, in call order. Tests read it to tell whether a retry
         * reached the service.
         */
        val retried = ArrayList<String>()
        override suspend fun getTaskByFlow(flowUuid: String): Result<BriviRenTask?> = Result.success(tasks[flowUuid])
        override suspend fun retryTask(taskId: String): Result<BriviRenTask> {
            retried += taskId
            // `first` throws NoSuchElementException if no stored task has this id. The copy
            // replaces the entry under its own flow, so later `getTaskByFlow` and `getTask` calls
            // see the RUNNING task with stage "lipsync" and no error.
            val task = tasks.values.first { it.taskId == taskId }.copy(status = BriviRenTaskStatus.RUNNING, error = null, stage = "lipsync")
            tasks[task.flowUuid] = task
            return Result.success(task)
        }
        override suspend fun getTask(taskId: String): Result<BriviRenTask> = Result.success(tasks.values.first { it.taskId == taskId })
        override suspend fun getSessionParams(flowUuid: String): Result<BriviRenRecoveredParams?> = Result.success(null)
        /**
         * Calls these tests do not expect the screen to make answer with a failed Result rather
         * than data.
         */
        override suspend fun getCapabilities(): Result<BriviRenCapabilities> = Result.failure(UnsupportedOperationException())
        override suspend fun createSession(request: BriviRenSessionRequest): Result<BriviRenSessionResult> = Result.failure(UnsupportedOperationException())
        override suspend fun updateSessionTitle(sessionId: Long, title: String): Result<Unit> = Result.success(Unit)
        override suspend fun createTask(request: BriviRenTaskRequest): Result<BriviRenTask> = Result.failure(UnsupportedOperationException())
    }

    private val service = TasksByFlow()

    @Before
    fun koin() {
        val context = RuntimeEnvironment.getApplication()
        // Paired with `stopKoin` in `stop`. Koin refuses a second `startKoin` while a context is
        // running, so every test must stop it afterwards.
        startKoin {
            modules(module {
                // Hands out this test instance's `service`, so what the activity reads and writes
                // is visible to the assertions.
                single<BriviRenService> { service }
                single<BriviRenLocalStore> { SharedPreferencesBriviRenStore(context) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * The task id is derived from the flow: flow "f2" gives "task-f2", the id the retry test
     * expects in `retried`.
     */
    private fun task(flow: String, status: BriviRenTaskStatus, url: String? = null, error: BriviRenTaskError? = null) = BriviRenTask(
        taskId = "task-$flow", flowUuid = flow, runId = "run", currentRunId = null, status = status, stage = null,
        message = null, attempt = 1, estimatedCredits = 10, generationMode = null, progress = BriviRenTaskProgress(),
        imageUrls = listOf("https://img.example/p.jpg"), audioUrl = null, finalVideoUrl = url, error = error,
        musicName = "Song", musicArtist = "Singer",
    )

    /**
     * `setup()` drives the activity through create, start and resume, with the flow passed as the
     * "flow_uuid" extra.
     */
    private fun open(flow: String): ActivityController<BriviRenTaskActivity> = Robolectric.buildActivity(
        BriviRenTaskActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BriviRenTaskActivity::class.java).putExtra("flow_uuid", flow),
    ).setup()

    /**
     * Checks once, then up to 5 seconds in 20 ms steps. It asserts at the end, so a timeout fails
     * with "condition not reached".
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        var reached = condition()
        while (!reached && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Runs the main-thread work queued so far, so posted UI updates apply before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle()
            reached = condition()
        }
        assertTrue("condition not reached", reached)
    }

    @Test
    fun completedTaskShowsTheResultAndDownloadStartsTheDownloadService() {
        service.tasks["f1"] = task("f1", BriviRenTaskStatus.COMPLETED, url = "https://cdn.example/v.mp4")
        val activity = open("f1").get()
        waitFor { activity.binding.layoutReadyActions.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.binding.btnRetry.visibility)
        // The music line joins musicName "Song" and musicArtist "Singer" with " · ".
        assertEquals("Song · Singer", activity.binding.tvMusicInfo.text.toString())
        assertEquals(activity.getString(R.string.photo_karaoke_ready), activity.binding.tvReady.text.toString())

        activity.binding.btnPrimaryAction.performClick()
        val app = shadowOf(activity.application)
        var started: Intent? = null
        // `nextStartedService` consumes the recorded start, so the intent is kept in `started` for
        // the checks below.
        waitFor { started = app.nextStartedService; started != null }
        assertEquals("com.jalderel.ai.service.VideoDownloadService", started!!.component!!.className)
        assertEquals("https://cdn.example/v.mp4", started!!.getStringExtra("url"))
    }

    @Test
    fun failedRetryableTaskOffersRetryWhichRestartsTheTaskAndPolls() {
        // A failed task whose error's third flag is true, unlike the store test's non-retryable
        // false, so Retry is offered.
        service.tasks["f2"] = task("f2", BriviRenTaskStatus.FAILED, error = BriviRenTaskError("render", "Render failed", true, true))
        val activity = open("f2").get()
        waitFor { activity.binding.btnRetry.visibility == View.VISIBLE }
        assertEquals("Render failed", activity.binding.tvStatusTitle.text.toString())
        assertEquals(activity.getString(R.string.photo_karaoke_credits_returned), activity.binding.tvStatusDescription.text.toString())

        activity.binding.btnRetry.performClick()
        // Both must hold: the service saw exactly this retry, and the screen started polling
        // again.
        waitFor { service.retried == listOf("task-f2") && activity.pollingJob?.isActive == true }
        // Once the fake answers with a RUNNING task, the Retry button hides.
        waitFor { activity.binding.btnRetry.visibility == View.GONE }
    }

    @Test
    fun unknownFlowIsShownAsMissingAndRetryingItAsksNothing() {
        // "nope" has no task, so `getTaskByFlow` yields null and the store holds a placeholder
        // task with status MISSING.
        val activity = open("nope").get()
        waitFor { activity.binding.tvStatusDescription.text.toString() == activity.getString(R.string.photo_karaoke_missing) }
        assertEquals(BriviRenTaskStatus.MISSING, activity.store.state.value.task?.status)
        assertEquals(View.GONE, activity.binding.layoutReadyActions.visibility)
        // The placeholder task has no id, so the store sends no retry to the server.
        activity.binding.btnRetry.performClick()
        // Idle, sleep, idle: this gives any retry launched off the main thread time to reach the
        // service before asserting that none did.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(service.retried.isEmpty())
    }
}
