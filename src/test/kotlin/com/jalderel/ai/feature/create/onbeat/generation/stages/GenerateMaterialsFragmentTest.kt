/*
 * Checks GenerateMaterialsFragment inside a real OnbeatParamsActivity wired to a local StubServer.
 * setUp starts the server and points ApiEnv's local-origin property at it. tearDown stops Koin
 * before stopping the server and clearing the property, so each test builds a fresh app graph
 * against a fresh server. The test signs in, lets the activity load segments and attaches the
 * fragment by hand. It then follows the agent thread's messages on the server as Use and
 * regenerate are pressed.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.chat.items.UserItem
import app.quadavik.ui.SuccessState
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The materials stage: it asks the agent for the material, Use waits for it, and the regenerate confirm sends the edited prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GenerateMaterialsFragmentTest {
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

    /**
     * Polls for up to 10 seconds. Each pass sleeps 20 ms of real time for server work and advances
     * the main looper by 50 ms so posted UI work runs. The final assert fails the test if the
     * condition never held.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(condition())
    }

    @Test
    fun useWaitsForTheMaterialAndTheRegenerateConfirmSendsTheEditedSegmentPrompt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OnbeatParamsActivity::class.java)
            .putExtra("task_id", "12").putExtra("flow_uuid", "flow-2")
        val user = server.state.signUp("ana@example.com")
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(user).first)
        val activity = Robolectric.buildActivity(OnbeatParamsActivity::class.java, intent).setup().get()
        // Read on each call because the server creates and extends the flow-2 thread while the
        // test runs.
        val thread = { server.state.threads["flow-2"] }
        waitFor { activity.viewModel.uiState.value.segments is SuccessState }

        val fragment = GenerateMaterialsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The material has not arrived yet, so Use only shows the wait toast.
        fragment.binding!!.btnUseVideo.performClick()
        assertEquals(activity.getString(R.string.onbeat_wait_for_data), ShadowToast.getTextOfLatestToast())
        // Opening the stage asked the agent to go on: the alignment step brings the material.
        waitFor { activity.viewModel.uiState.value.material is SuccessState }
        assertEquals("continue", thread()!!.messages[2]["content"])

        fragment.binding!!.etEditor.setText("slower cuts")
        fragment.binding!!.btnRegenerate.performClick()
        // The confirm dialog is posted to the main looper, so the looper is idled before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Regenerating adds two more messages, with the request at index 4. Its params must name
        // the video_segments step and the edited text.
        waitFor { thread()!!.messages.size == 6 }
        assertEquals("regenerate", thread()!!.messages[4]["content"])
        val params = thread()!!.messages[4]["params"].toString()
        assertTrue(params, "\"step\":\"video_segments\"" in params && "\"slower cuts\"" in params)

        // With the material in, Use moves the wizard to stage index 2, and the last user message
        // shown is continue.
        fragment.binding!!.btnUseVideo.performClick()
        assertEquals(2, activity.viewModel.uiState.value.wizardStageIndex)
        assertEquals("continue", (activity.viewModel.messages.value.last { it is UserItem } as UserItem).text)
    }
}
