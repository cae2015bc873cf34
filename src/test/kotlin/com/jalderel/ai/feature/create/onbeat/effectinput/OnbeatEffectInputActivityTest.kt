package com.jalderel.ai.feature.create.onbeat.effectinput

import android.content.Intent
import android.os.Looper
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.feature.create.onbeat.params.OnbeatParamsActivity
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import com.jalderel.ai.R
import com.jalderel.ai.spec.route.NavigationActions

/** Setting up an effect: the gallery's template is selected, Create submits it to the stand-in and opens the generation screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnbeatEffectInputActivityTest {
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

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(condition())
    }

    @Test
    fun createSubmitsTheTemplateAndOpensTheGenerationScreenWithItsTask() {
        val templateId = server.state.mvs.first { it.createType == "effects" }.id * 10 + 2
        val intent = Intent(RuntimeEnvironment.getApplication(), OnbeatEffectInputActivity::class.java)
            .putExtra("template_id", templateId).putExtra("default_prompt", "neon city")
        val user = server.state.signUp("ana@example.com")
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(user).first)
        val activity = Robolectric.buildActivity(OnbeatEffectInputActivity::class.java, intent).setup().get()
        waitFor { activity.viewModel.uiState.value.selectedEffect?.id == templateId }

        activity.binding.submitButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OnbeatParamsActivity::class.java.name, next.component?.className)
        assertEquals(templateId.toString(), next.getStringExtra("task_id"))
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

        activity.binding.submitButton.performClick()
        assertEquals(NavigationActions.ACTION_LOGIN, shadowOf(activity).nextStartedActivity.action)

        val user = server.state.signUp("ana@example.com").apply { credits = 0 }
        val session = GlobalContext.get().get<SessionService>()
        session.setAccessToken(server.state.issueToken(user).first)
        session.setCredits(0)
        activity.binding.submitButton.performClick()
        assertEquals("com.jalderel.ai.feature.profile.subscription.SubscriptionActivity", shadowOf(activity).nextStartedActivity.component?.className)

        session.setMembership(true)
        activity.binding.submitButton.performClick()
        assertEquals(activity.getString(R.string.mv_boost_pack_coming_soon), ShadowToast.getTextOfLatestToast())
        assertTrue(server.state.sessions.isEmpty())
    }
}
