/*
 * Checks the tracker that loads a thread's stored feedback through a FeedbackStateStore and then
 * decides which items may prompt and which submissions may complete. The test store blocks its
 * load on a latch, so a test can look at the tracker while loading is still running. A RESUMED
 * lifecycle owner supplies the coroutine scope. awaitLoaded drains the main looper until the
 * tracker clears paused. The three tests cover prompting before and after loading, a load that
 * throws, and the generation and thread checks in completeAttempt.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackHistoryEntry
import com.jalderel.ai.spec.agent.FeedbackSelection
import com.jalderel.ai.spec.agent.FeedbackStateStore
import com.jalderel.ai.spec.agent.FeedbackStoredState
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The workspace's feedback tracker: a thread's stored feedback is loaded before it prompts, and only current submissions complete. */
@RunWith(RobolectricTestRunner::class)
class FeedbackStateTrackerTest {
    /**
     * Minimal lifecycle owner: createUnsafe skips the registry's main-thread checks, and the owner
     * starts RESUMED so its lifecycleScope is active at once.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    /** Its load waits for [loaded], so a test sees the tracker before loading ends (a quick load would end inside init). */
    private class Store(val stored: FeedbackStoredState?, val loaded: CountDownLatch) : FeedbackStateStore {
        /**
         * A latch with count zero returns from await immediately. A null stored state makes load
         * throw, which is how failedLoadStillUnpauses gets a failing load.
         */
        override fun load(): FeedbackStoredState = loaded.await().let { stored ?: error("offline") }
        /**
         * Persisting successes is a no-op, since no test reads it back.
         */
        override fun recordSuccess(threadId: String, itemId: String, selection: FeedbackSelection, historyEntry: FeedbackHistoryEntry?) = Unit
    }

    /**
     * Only the item and the thread vary; the step id, title and index are fixed.
     */
    private fun context(item: String, thread: String = "t1") = FeedbackContext(thread, "step", "Step", item, 0)

    private fun tracker(stored: FeedbackStoredState?, loaded: CountDownLatch = CountDownLatch(0), onChanged: () -> Unit = {}) =
        FeedbackStateTracker(Store(stored, loaded), Owner().lifecycleScope, onChanged)

    /**
     * Polls for up to five seconds, idling the main looper so work posted by the load can run, and
     * stops as soon as paused is false. A timeout does not fail here; the caller's assertions do.
     */
    private fun awaitLoaded(tracker: FeedbackStateTracker) {
        val deadline = System.currentTimeMillis() + 5_000
        while (tracker.paused && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun threadPromptsOnlyAfterLoadingAndOnlyForItemsWithoutStoredFeedback() {
        var changes = 0
        // "t10:b" starts with the text "t1", so it checks that stored keys are matched on the
        // whole thread id, not a prefix.
        val stored = FeedbackStoredState(mapOf("t1:a" to FeedbackSelection.LIKE, "t10:b" to FeedbackSelection.DISLIKE))
        val loaded = CountDownLatch(1)
        val tracker = tracker(stored, loaded) { changes++ }
        // The padded id checks that the tracker trims it, since the stored keys and the later
        // contexts use "t1".
        tracker.init(" t1 ")
        // The latch is still closed, so loading has not ended and the tracker refuses to prompt
        // even for an item with no stored feedback.
        assertFalse(tracker.shouldPrompt(context("b")))
        loaded.countDown()
        awaitLoaded(tracker)
        assertFalse(tracker.paused)
        // Only this thread's stored item appears, marked true; the "t10" entry is left out.
        assertEquals(mapOf("t1:a" to true), tracker.submittedStates)
        assertFalse(tracker.shouldPrompt(context("a")))
        assertTrue(tracker.shouldPrompt(context("b")))
        // Item b has no stored feedback, but t2 is not the thread passed to init, so no prompt.
        assertFalse(tracker.shouldPrompt(context("b", thread = "t2")))
        // The callback count covers everything from init through the prompt checks above.
        assertEquals(2, changes)
    }

    @Test
    fun failedLoadStillUnpauses() {
        // A null stored state makes load throw, and awaitLoaded must still see paused go false.
        val tracker = tracker(null)
        tracker.init("t1")
        awaitLoaded(tracker)
        assertFalse(tracker.paused)
        // Nothing was loaded, so an unknown item prompts.
        assertTrue(tracker.shouldPrompt(context("a")))
    }

    @Test
    fun onlyTheCurrentGenerationCompletesAnAttemptOnce() {
        val tracker = tracker(FeedbackStoredState())
        tracker.init("t1")
        awaitLoaded(tracker)
        val key = "t1:b"
        // These two lines set up an in-flight submission: the key is pending and marked not yet
        // succeeded.
        tracker.pendingKeys += key
        tracker.submittedStates[key] = false
        // An attempt stamped with the previous generation is rejected.
        assertFalse(tracker.completeAttempt(FeedbackSubmission("t1", key, tracker.generation - 1), true))
        // The current generation is accepted; false reports a failed submission.
        assertTrue(tracker.completeAttempt(FeedbackSubmission("t1", key, tracker.generation), false))
        // A failed attempt frees the item for another try; a second completion is ignored.
        assertFalse(key in tracker.submittedStates)
        assertFalse(tracker.completeAttempt(FeedbackSubmission("t1", key, tracker.generation), false))
        tracker.pendingKeys += key
        // Switching to t2 clears pending keys, even the one just re-added.
        tracker.init("t2")
        assertTrue(tracker.pendingKeys.isEmpty())
        // The generation is read after the switch, so it is current; the t1 submission is still
        // rejected.
        assertFalse(tracker.completeAttempt(FeedbackSubmission("t1", key, tracker.generation), true))
    }
}
