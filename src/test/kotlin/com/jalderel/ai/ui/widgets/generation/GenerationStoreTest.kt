/*
 * Checks a reducer for a staged generation task: reduceUser and reduceResult each take a state and
 * an intent and return the new state, an optional command for the host and a list of side effects,
 * so most tests chain these calls by hand and assert on each step. Refused intents are checked
 * with assertSame, which shows the reducer returns the very same state object, not an equal copy.
 * The last test runs the store inside a minimal activity to see its state reach the step views.
 */
package com.jalderel.ai.ui.widgets.generation

import android.os.Looper
import android.widget.LinearLayout
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A staged screen with no task work of its own: it shows what the store holds. */
class StagedGenerationActivity : BaseGenerationActivity() {
    /**
     * All three overrides do nothing, so none of the store's commands leads to polling or stage
     * work, and only the intents the test sends change the screen.
     */
    override suspend fun pollTask() {}
    override suspend fun regenerateStage(stageIndex: Int) {}
    override fun openResult() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GenerationStoreTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts from a fresh
     * store.
     */
    private val store = GenerationStore()

    /**
     * Starts task t1 with two stages and keeps only the state, dropping the command and side
     * effects.
     */
    private fun started(autoMode: Boolean): GenerationState =
        store.reduceUser(store.state.value, GenerationUserIntent.Init("t1", listOf("a", "b"), autoMode)).state

    @Test
    fun initStartsTheFirstStageAndPolling() {
        val result = store.reduceUser(store.state.value, GenerationUserIntent.Init("t1", listOf("a", "b"), false))
        assertEquals(listOf(StageStatus.RUNNING, StageStatus.PENDING), result.state.stageStatuses)
        assertEquals(GenerationCommand.StartPolling("t1"), result.command)
    }

    @Test
    fun onlyCompletedOrActiveStagesCanBeViewedAndOnlyFinishedOnesRegenerated() {
        val state = started(autoMode = false)
        assertSame(state, store.reduceUser(state, GenerationUserIntent.GoToStage(1)).state)
        // A running stage cannot be regenerated.
        assertNull(store.reduceUser(state, GenerationUserIntent.Regenerate()).command)

        // Marking stage 0 FAILED through a result intent makes it a finished stage, which lets
        // Regenerate go through and carry its text into the command.
        val failed = store.reduceResult(state, GenerationResultIntent.StageProgressUpdated(0, StageStatus.FAILED, null)).state
        val regenerated = store.reduceUser(failed, GenerationUserIntent.Regenerate("again"))
        assertEquals(StageStatus.RUNNING, regenerated.state.stageStatuses[0])
        assertEquals(GenerationCommand.RegenerateStage("t1", 0, "again"), regenerated.command)
    }

    @Test
    fun continueAdvancesUntilTheLastStageThenNavigatesToTheResult() {
        val state = started(autoMode = false)
        // The "x" passed as stage data is what later shows up in stageData under index 0.
        val firstDone = store.reduceResult(state, GenerationResultIntent.StageProgressUpdated(0, StageStatus.COMPLETED, "x")).state
        // Without auto mode a completed stage waits for Continue.
        assertEquals(0, firstDone.activeStageIndex)

        val second = store.reduceUser(firstDone, GenerationUserIntent.Continue).state
        assertEquals(1, second.activeStageIndex)
        assertEquals(StageStatus.RUNNING, second.stageStatuses[1])
        assertEquals(mapOf<Any, Any>(0 to "x"), second.stageData)

        val lastDone = store.reduceResult(second, GenerationResultIntent.StageProgressUpdated(1, StageStatus.COMPLETED, null)).state
        // Continue on the last stage changes no state and only asks the host to open the result
        // for task t1.
        val end = store.reduceUser(lastDone, GenerationUserIntent.Continue)
        assertSame(lastDone, end.state)
        assertEquals(listOf(GenerationSideEffect.NavigateToResult("t1")), end.sideEffects)
    }

    @Test
    fun autoModeMovesOnByItselfAndPollErrorsStopPolling() {
        val state = started(autoMode = true)
        // In auto mode, completion alone moves the viewed stage to 1 and starts it running.
        val moved = store.reduceResult(state, GenerationResultIntent.StageProgressUpdated(0, StageStatus.COMPLETED, null)).state
        assertEquals(1, moved.viewingStageIndex)
        assertEquals(StageStatus.RUNNING, moved.stageStatuses[1])

        val error = store.reduceResult(moved, GenerationResultIntent.PollError("boom"))
        assertEquals(false, error.state.isPolling)
        assertEquals("boom", error.state.error)
        assertEquals(listOf(GenerationSideEffect.ShowError("boom")), error.sideEffects)
    }

    @Test
    fun theScreenShowsAStepForEachStageAndTheViewedStagesTitle() {
        val activity = Robolectric.buildActivity(StagedGenerationActivity::class.java).setup().get()
        activity.store.send(GenerationUserIntent.Init("t1", listOf("Storyboard", "Video"), false))
        // The store reduces off the main thread; the screen renders on the main looper.
        repeat(20) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Storyboard", activity.binding.u.text.toString())
        // One step view is added for each stage name.
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.step_container).childCount)
    }
}
