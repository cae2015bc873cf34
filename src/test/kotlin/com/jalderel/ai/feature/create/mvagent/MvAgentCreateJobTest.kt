package com.jalderel.ai.feature.create.mvagent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.route.NavigationActions
import com.jalderel.ai.spec.route.toApp
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.MusicPickerActivity
import config.apienv.ApiEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The MV agent (JOBS 10): a signed-in user types a prompt, picks a song, taps Create and lands on the generation screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class MvAgentCreateJobTest {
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

    private fun idleUntil(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun aTypedPromptAndAPickedSongAreSubmittedAndTheGenerationScreenOpens() {
        val app = RuntimeEnvironment.getApplication()
        val session = GlobalContext.get().get<SessionService>()
        val user = server.state.signUp("ana@example.com")
        session.setAccessToken(server.state.issueToken(user).first)
        session.setUserInfo(UserInfo(user.id.toString(), "Ana", null, null))
        session.setCredits(50)

        val intent = Intent(NavigationActions.ACTION_MV_AGENT_CREATE).toApp(app)
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java, intent).setup().get()
        idleUntil { activity.mviStore.state.value.isLoggedIn }

        activity.binding.promptEditor.editor.setText("Neon rain over a night city")
        activity.binding.tvMusicName.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MusicPickerActivity::class.java.name, picker.intent.component?.className)
        shadowOf(activity).receiveResult(
            picker.intent, Activity.RESULT_OK,
            Intent().putExtra("music_id", "42").putExtra("music_title", "Night Drive")
                .putExtra("music_url", server.baseUrl + "files/night.mp3").putExtra("music_duration", 30_000L),
        )
        idleUntil { activity.binding.tvMusicName.text.startsWith("Night Drive") }

        activity.binding.btnCreate.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val generation = shadowOf(activity).nextStartedActivity
        assertEquals(MvAgentGenerationActivity::class.java.name, generation.component?.className)
        assertEquals("Neon rain over a night city", generation.getStringExtra("create_prompt"))
        assertTrue(generation.getStringExtra("task_id").orEmpty().isNotBlank())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMusicRowAndCreateButtonFollowTheHandoffAndASignedOutCreateAsksForLogin() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java).setup().get()
        val b = activity.binding
        activity.mviStore.send(MvAgentUserIntent.FastMusicHandoffChanged(FastMusicHandoffState("t1", FastMusicHandoffStatus.ANALYZING, currentOrder = 2, allOrder = 5)))
        idleUntil { b.tvMusicName.text == "Analysing music 2/5" }
        assertEquals(app.getString(R.string.mv_agent_btn_waiting_for_music_analysis), b.btnCreate.text)
        assertFalse(b.btnCreate.isEnabled)

        activity.mviStore.send(MvAgentUserIntent.FastMusicHandoffChanged(FastMusicHandoffState("t1", FastMusicHandoffStatus.FAILED, failure = AccessType.TOO_SHORT)))
        idleUntil { b.tvMusicName.text == app.getString(R.string.music_fast_analysis_too_short) }

        activity.mviStore.send(MvAgentUserIntent.MusicPicked(MusicItem("7", "Long Song", "Ann", "", 3_725_000L), null))
        idleUntil { b.tvMusicName.text == "Long Song  1:02:05" }
        assertEquals(app.getString(R.string.mv_agent_btn_create), b.btnCreate.text)

        b.btnCreate.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.jalderel.ai.ACTION_LOGIN", shadowOf(activity).nextStartedActivity.action)
        assertTrue(LoginPendingActionStore.peek() is LoginPendingAction.CompleteMvSubmit)
    }
}
