/*
 * Plain JVM tests of BriviRenTaskStore's reducers. `reduceUser` and `reduceResult` take a state
 * and an intent, and return a new state with a command or side effects that the tests inspect
 * without executing. Both constructor dependencies are proxies that throw on any call, so a test
 * fails if reducing touches the service or the local store.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskProgress
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BriviRenTaskStoreTest {
    /**
     * A dynamic proxy implementing interface T whose every method throws "not called". It only
     * works for interfaces.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> error("not called") } as T

    private val store = BriviRenTaskStore(unused<BriviRenService>(), unused<BriviRenLocalStore>())

    /**
     * Positional task: id "t1" and flow "flow-1". The status, stage, final video URL and error
     * vary per test.
     */
    private fun task(status: BriviRenTaskStatus, stage: String?, url: String? = null, error: BriviRenTaskError? = null) =
        BriviRenTask("t1", "flow-1", "r1", null, status, stage, null, 1, null, null, BriviRenTaskProgress(), emptyList(), null, url, error)

    /**
     * Positional state for flow "flow-1". The second argument is `restoring`, and the task may be
     * null.
     */
    private fun state(task: BriviRenTask?, restoring: Boolean = false) =
        BriviRenTaskState("flow-1", restoring, false, 0, task, null, false)

    @Test
    fun foregroundPollsOnlyWhileTheTaskRunsOrARestoreIsPending() {
        // Foreground asks for a Query while a task runs or a restore is pending. It answers
        // StopPolling for a completed task or no task at all.
        assertEquals(BriviRenTaskCommand.Query("flow-1"), store.reduceUser(state(task(BriviRenTaskStatus.RUNNING, "lip_sync")), BriviRenTaskUserIntent.Foreground).command)
        assertEquals(BriviRenTaskCommand.Query("flow-1"), store.reduceUser(state(null, restoring = true), BriviRenTaskUserIntent.Foreground).command)
        assertEquals(BriviRenTaskCommand.StopPolling, store.reduceUser(state(task(BriviRenTaskStatus.COMPLETED, null, "https://cdn.test/v.mp4")), BriviRenTaskUserIntent.Foreground).command)
        assertEquals(BriviRenTaskCommand.StopPolling, store.reduceUser(state(null), BriviRenTaskUserIntent.Foreground).command)
    }

    @Test
    fun retryIsBlockedOnlyByAnExplicitlyNotRetryableError() {
        val noRetry = BriviRenTaskError("x", "bad photo", false, true)
        // An error whose third flag is false gives no command at all.
        assertNull(store.reduceUser(state(task(BriviRenTaskStatus.FAILED, null, error = noRetry)), BriviRenTaskUserIntent.Retry).command)
        // With no error, Retry carries the task id "t1" and marks the state as retrying.
        val r = store.reduceUser(state(task(BriviRenTaskStatus.FAILED, null)), BriviRenTaskUserIntent.Retry)
        assertEquals(BriviRenTaskCommand.Retry("t1"), r.command)
        assertEquals(true, r.state.retrying)
    }

    @Test
    fun downloadNeedsAFinalVideoAndStagesNeverGoBack() {
        // A running task has no final video, so Download produces no side effects.
        assertEquals(emptyList<Any>(), store.reduceUser(state(task(BriviRenTaskStatus.RUNNING, null)), BriviRenTaskUserIntent.Download).sideEffects)
        // The file name comes from the flow id: "flow-1" gives "photo-karaoke-flow-1.mp4".
        assertEquals(
            listOf(BriviRenTaskSideEffect.Download("https://cdn.test/v.mp4", "photo-karaoke-flow-1.mp4")),
            store.reduceUser(state(task(BriviRenTaskStatus.COMPLETED, null, "https://cdn.test/v.mp4")), BriviRenTaskUserIntent.Download).sideEffects,
        )
        // The first update after a pending restore clears `restoring` and sets the stage index
        // from "lip_sync".
        val late = store.reduceResult(state(null, restoring = true), BriviRenTaskResultIntent.TaskUpdated(task(BriviRenTaskStatus.RUNNING, "lip_sync"))).state
        // A later "queued" update keeps the higher stage index instead of moving back.
        val back = store.reduceResult(late, BriviRenTaskResultIntent.TaskUpdated(task(BriviRenTaskStatus.RUNNING, "queued"))).state
        assertEquals(late.stageIndex, back.stageIndex)
        assertEquals(false, back.restoring)
    }
}
