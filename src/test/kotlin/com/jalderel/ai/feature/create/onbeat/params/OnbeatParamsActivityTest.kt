package com.jalderel.ai.feature.create.onbeat.params

import android.content.Intent
import android.os.Looper
import com.jalderel.ai.JalderelApplication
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

/** Generating: the screen the effect input opens runs the effects agent on the submitted session and switches to the preview. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnbeatParamsActivityTest {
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
    fun theRunStartsOnTheSubmittedSessionAndThePreviewTabOpens() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OnbeatParamsActivity::class.java)
            .putExtra("task_id", "12").putExtra("flow_uuid", "flow-1").putExtra("default_prompt", "neon city")
        val user = server.state.signUp("ana@example.com")
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(user).first)
        val activity = Robolectric.buildActivity(OnbeatParamsActivity::class.java, intent).setup().get()
        waitFor { server.state.threads["flow-1"]?.messages?.size == 2 }
        assertEquals("effects_agent", server.state.threads.getValue("flow-1").kind)
        assertEquals("12", activity.viewModel.uiState.value.taskId)

        activity.binding.tabPreview.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.binding.viewPager.currentItem)
        assertTrue(activity.binding.tabPreview.isSelected)
    }
}
