/*
 * Drives the onbeat template screen under Robolectric against a local stub server, then checks the
 * tag row, the template cards and the intent that a card's create button starts. setUp starts the
 * server and points the API origin system property at it before any activity is built. tearDown
 * stops Koin, stops the server and clears the property, so the next test starts fresh. waitFor
 * polls by sleeping and then advancing the main looper, because the fetched data arrives through
 * callbacks that run on the main looper.
 */
package com.jalderel.ai.feature.create.onbeat.template

import android.os.Looper
import android.widget.TextView
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputActivity
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** Browsing onbeat templates: labels and cards from the backend stand-in; a card's create button opens the effect input. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnbeatTemplateActivityTest {
    /**
     * A new stub server is made for each test in setUp and stopped in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
        // The property has to be set before the activity is built so that its requests go to the
        // stub's base URL.
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        // stopKoin clears the global Koin context so that the next test's application can start it
        // again without a conflict.
        stopKoin()
        server.stop()
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 seconds. Each round sleeps 20 ms of real time for background work,
        // then runs the paused main looper forward by 50 ms so that posted callbacks run. The
        // final assert fails the test if the deadline passes before the condition holds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(condition())
    }

    @Test
    fun theGalleryShowsLabelsAndCardsAndACardsCreateButtonOpensTheEffectInput() {
        val activity = Robolectric.buildActivity(OnbeatTemplateActivity::class.java).setup().get()
        // The tag row needs more than one child because its first entry is the localized "all"
        // label, which the next assertion expects ahead of the three fetched labels.
        waitFor { activity.templateAdapter.itemCount > 0 && activity.binding.tagContainer.childCount > 1 }
        val tags = (0 until activity.binding.tagContainer.childCount).map { (activity.binding.tagContainer.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf(activity.getString(R.string.onbeat_tag_all), "Glow", "Glitch", "Zoom"), tags)

        // The first template is captured before any click so that its id can be compared with the
        // extra on the started intent.
        val first = activity.templateAdapter.currentList[0]
        waitFor { activity.binding.recyclerView.findViewHolderForAdapterPosition(0) != null }
        // Clicking the item view selects the card. The test waits for that holder's selected
        // overlay to show before it presses the create button inside the same holder.
        activity.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { (activity.binding.recyclerView.findViewHolderForAdapterPosition(0) as? OnbeatTemplateHolder)?.binding?.selectedOverlay?.isShown == true }
        (activity.binding.recyclerView.findViewHolderForAdapterPosition(0) as OnbeatTemplateHolder).binding.ctaCreate.performClick()
        // The start may happen through a posted callback, so the test polls until an intent is
        // queued. peekNextStartedActivity leaves it in the queue for the read below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OnbeatEffectInputActivity::class.java.name, next.component?.className)
        // The template id is parsed with toLong to compare it with the long extra. The default of
        // 0 applies only if the extra is missing.
        assertEquals(first.id.toLong(), next.getLongExtra("template_id", 0L))
    }
}
