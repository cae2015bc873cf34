/*
 * Walks the V2M screens as separate Robolectric activities. The params screen starts the
 * choose-video screen, that screen's confirm finishes it, and the params screen's submit starts
 * the final screen. Each screen is built on its own, so the test checks only the class each
 * started intent targets, not any data handed between screens.
 */
package com.jalderel.ai.feature.create.v2m

import android.os.Looper
import android.view.View
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** V2M as the create tab opens it: params -> choose (trim) video -> final. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class V2mFlowTest {
    /**
     * nextStartedActivity removes the intent from the queue, so each call uses up one start. The
     * method polls for up to five seconds while idling the main looper, and on timeout it returns
     * null so that the caller's assertion fails.
     */
    private fun next(activity: android.app.Activity): android.content.Intent? {
        val deadline = System.currentTimeMillis() + 5_000
        var started = shadowOf(activity).nextStartedActivity
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
        }
        return started
    }

    @Test
    fun paramsOpenTheVideoTrimWhichConfirmsBackAndSubmitOpensTheFinalScreen() {
        val params = Robolectric.buildActivity(V2mParamsActivity::class.java).setup().get()
        params.findViewById<View>(R.id.v2m_btn_choose_video).performClick()
        assertEquals(V2mChooseVideoActivity::class.java.name, next(params)?.component?.className)

        // The choose screen is built directly rather than from the captured intent.
        val choose = Robolectric.buildActivity(V2mChooseVideoActivity::class.java).setup().get()
        choose.findViewById<View>(R.id.v2m_btn_confirm).performClick()
        // Confirm can finish the screen through a posted callback, so the test polls isFinishing
        // instead of checking it straight after the click.
        val deadline = System.currentTimeMillis() + 5_000
        while (!choose.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(choose.isFinishing)

        // The same params activity is used again, which shows that its submit still works after
        // the choose-video start.
        params.findViewById<View>(R.id.v2m_btn_submit).performClick()
        assertEquals(V2mFinalActivity::class.java.name, next(params)?.component?.className)
    }
}
