/*
 * Drives OnbeatEffectInputActivity end to end against the stub server's state. It covers reaching
 * the activity through the home feed's remix button, submitting a template, and how Create is
 * gated for signed-out, credit-less and member users. Each test builds the activity from an Intent
 * and waits until the view model has resolved the selected effect. It then clicks and inspects the
 * started activities, the server's sessions and the view model's uiState.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.home.HomeTab
import com.jalderel.ai.feature.create.onbeat.params.OnbeatParamsActivity
import com.jalderel.ai.spec.session.SessionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import com.jalderel.ai.R
import com.jalderel.ai.spec.route.NavigationActions

/** Setting up an effect: the gallery's template is selected, Create submits it to the stand-in and opens the generation screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnbeatEffectInputActivityTest : AppJobTest() {
    /**
     * Shorthand for idleUntil with only the completion condition, so tests read as waits on
     * view-model or adapter state.
     */
    private fun waitFor(condition: () -> Boolean) = idleUntil(done = condition)

    @Test
    fun aRemixFromTheHomeFeedsEffectsTabOpensTheEffectInputWithItsMusic() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.currentFragment as HomeFragment
        // After switching to the effects tab, the test waits until the feed's first item is an
        // onbeat_effect, so the remix button refers to that item.
        home.tabViews[HomeTab.EFFECTS.ordinal].performClick()
        waitFor { home.feedAdapter.currentList.firstOrNull()?.createType == "onbeat_effect" }
        val effect = home.feedAdapter.currentList.first()
        home.requireView().findViewById<View>(R.id.btn_remix).performClick()

        // The remix must start an activity with the onbeat remix action, and that same intent
        // builds the input screen. The screen must show the item's song name. Its music id must be
        // that of the server song with the same name.
        val intent = nextStarted(main)
        assertEquals("com.jalderel.ai.ACTION_ONBEAT_REMIX", intent.action)
        val activity = Robolectric.buildActivity(OnbeatEffectInputActivity::class.java, intent).setup().get()
        waitFor { activity.viewModel.uiState.value.selectedEffect != null }
        assertEquals(effect.songName, (activity.binding.musicTitle as TextView).text.toString())
        assertEquals(server.state.songs.first { it.name == effect.songName }.id, activity.viewModel.uiState.value.musicId)
    }

    @Test
    fun createSubmitsTheTemplateAndOpensTheGenerationScreenWithItsTask() {
        // The template id is derived from the first effects MV's id, so an id of 3 gives 32. The
        // default_prompt extra is what the created session's prompt must equal.
        val templateId = server.state.mvs.first { it.createType == "effects" }.id * 10 + 2
        val intent = Intent(RuntimeEnvironment.getApplication(), OnbeatEffectInputActivity::class.java)
            .putExtra("template_id", templateId).putExtra("default_prompt", "neon city")
        // Signing up and setting the issued token on the SessionService makes the submit
        // authenticated. Without a token, Create goes to login, as the next test shows.
        val user = server.state.signUp("ana@example.com")
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(user).first)
        val activity = Robolectric.buildActivity(OnbeatEffectInputActivity::class.java, intent).setup().get()
        waitFor { activity.viewModel.uiState.value.selectedEffect?.id == templateId }

        activity.binding.submitButton.performClick()
        // Submitting does not start the next screen at once, so the test waits for any started
        // activity before popping it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OnbeatParamsActivity::class.java.name, next.component?.className)
        assertEquals(templateId.toString(), next.getStringExtra("task_id"))
        // Exactly one session must exist for this user, carrying the prompt and the template id as
        // effectsTypeId. The flow_uuid extra must be non-blank, and the input activity finishes
        // itself.
        val session = server.state.sessions.values.single { it.ownerId == user.id }
        assertEquals("neon city", session.params["prompt"])
        assertEquals(templateId.toString(), session.params["effectsTypeId"].toString())
        assertTrue(next.getStringExtra("flow_uuid")!!.isNotBlank())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun createSendsTheSignedOutToLoginAndWithoutCreditsTheFreeUserToTheSubscriptionAndThePremiumOneAToast() {
        val templateId = server.state.mvs.first { it.createType == "effects" }.id * 10 + 1
        val intent = Intent(RuntimeEnvironment.getApplication(), OnbeatEffectInputActivity::class.java).putExtra("template_id", templateId)
        val activity = Robolectric.buildActivity(OnbeatEffectInputActivity::class.java, intent).setup().get()
        waitFor { activity.viewModel.uiState.value.selectedEffect?.id == templateId }

        // No token is set yet, so the first tap must start the login action.
        activity.binding.submitButton.performClick()
        assertEquals(NavigationActions.ACTION_LOGIN, shadowOf(activity).nextStartedActivity.action)

        // Zero credits on both the server user and the local session, without membership, send
        // Create to the subscription screen.
        val user = server.state.signUp("ana@example.com").apply { credits = 0 }
        val session = GlobalContext.get().get<SessionService>()
        session.setAccessToken(server.state.issueToken(user).first)
        session.setCredits(0)
        activity.binding.submitButton.performClick()
        assertEquals("com.jalderel.ai.feature.profile.subscription.SubscriptionActivity", shadowOf(activity).nextStartedActivity.component?.className)

        // A member with no credits gets the coming-soon toast instead. None of the three taps may
        // create a session on the server.
        session.setMembership(true)
        activity.binding.submitButton.performClick()
        assertEquals(activity.getString(R.string.mv_boost_pack_coming_soon), ShadowToast.getTextOfLatestToast())
        assertTrue(server.state.sessions.isEmpty())
    }
}
