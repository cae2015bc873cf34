/*
 * Tests the music cover parameter screen and its view model. The activity test taps the prompt,
 * mode, aspect ratio, watermark and submit controls, then waits for the result activity to start
 * with prompt and mode extras. The view model test feeds intents to reduceUser, which returns the
 * next state and a list of side effects. @Config runs both under a plain Application.
 */
package com.jalderel.ai.feature.create.musiccover

import android.os.Looper
import android.widget.EditText
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicCoverParamsActivityTest {
    @Test
    fun settingsAreKeptAndSubmitOpensTheResultWithPromptAndMode() {
        // setup() runs the activity through create, start and resume so its views and view model
        // exist.
        val activity = Robolectric.buildActivity(MusicCoverParamsActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.music_cover_et_prompt).setText("neon night drive")
        activity.findViewById<android.view.View>(R.id.music_cover_btn_manual).performClick()
        activity.findViewById<android.view.View>(R.id.music_cover_btn_1_1).performClick()
        activity.findViewById<android.view.View>(R.id.music_cover_btn_watermark).performClick()
        activity.findViewById<android.view.View>(R.id.music_cover_btn_submit).performClick()

        // Submit does not start the result activity at once, so this polls for up to five seconds,
        // idling the main looper between checks.
        val app = shadowOf(activity.application)
        var started = app.nextStartedActivity
        val deadline = System.currentTimeMillis() + 5_000
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            started = app.nextStartedActivity
        }
        assertEquals(MusicCoverResultActivity::class.java.name, started!!.component!!.className)
        assertEquals("neon night drive", started.getStringExtra(MusicCoverResultActivity.EXTRA_PROMPT))
        // The manual button's mode is passed as the string "MANUAL".
        assertEquals("MANUAL", started.getStringExtra(MusicCoverResultActivity.EXTRA_MODE))
        // Aspect ratio and watermark stay in view-model state; no extras for them are read here.
        val state = activity.viewModel.state.value
        assertEquals(AspectRatio.R_1_1, state.aspectRatio)
        assertTrue(state.removeWatermark)
    }

    @Test
    fun watermarkToggleFlipsAndSubmitCarriesOnlyPromptAndMode() {
        val vm = MusicCoverParamsViewModel()
        val start = vm.state.value
        // One toggle from the initial state turns watermark removal on.
        val once = vm.reduceUser(start, CoverUserIntent.ToggleWatermark).state
        assertTrue(once.removeWatermark)
        assertEquals(false, vm.reduceUser(once, CoverUserIntent.ToggleWatermark).state.removeWatermark)
        val withPrompt = vm.reduceUser(start, CoverUserIntent.UpdatePrompt("rain")).state
        val submit = vm.reduceUser(withPrompt, CoverUserIntent.Submit)
        // Submit leaves the state unchanged and only emits the navigation effect.
        assertEquals(withPrompt, submit.state)
        // The mode defaults to AUTO when the user never picks one.
        assertEquals(listOf(CoverSideEffect.NavigateToResult("rain", CoverMode.AUTO)), submit.sideEffects)
    }
}
