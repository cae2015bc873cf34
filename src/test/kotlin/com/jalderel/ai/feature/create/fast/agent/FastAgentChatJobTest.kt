package com.jalderel.ai.feature.create.fast.agent

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The agent chat of the fast workspace: a typed message goes to `v1/chat` and the streamed reply shows in the list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class FastAgentChatJobTest {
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

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownTexts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return texts(list)
    }

    private fun idleUntil(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun aTypedMessageIsSentAndTheStreamedReplyShows() {
        val token = server.state.issueToken(server.state.signUp("ana@example.com")).first
        val opening = """{"thread_id":"t-chat","message":{"id":"m-1","role":"user","parts":[{"type":"text","text":"A city at night"}]},"metadata":{"agent_kind":"storyboard"}}"""
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "storyboard/v1/chat").header("Authorization", "Bearer $token")
                .post(opening.toRequestBody("application/json".toMediaType())).build(),
        ).execute().close()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Jalderel)
        val activity = controller.setup().get()
        GlobalContext.get().get<SessionService>().setAccessToken(token)
        val fragment = FastWorkspaceHostFragment().apply {
            arguments = bundleOf("fast_workspace_agent_kind" to "STORYBOARD", "fast_workspace_thread_id" to "t-chat")
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        root.findViewById<View>(R.id.fastWorkspaceConversationTab).performClick()
        val chat = root.findViewById<FastAgentChatView>(R.id.fastWorkspaceConversationView)
        idleUntil { shownTexts(chat.messageList).any { it.contains("A city at night") } }

        chat.composer.editor.setText("A beach at dawn")
        shadowOf(Looper.getMainLooper()).idle()
        chat.findViewById<View>(R.id.fastSendButton).performClick()
        idleUntil { shownTexts(chat.messageList).any { it.contains("from \"A beach at dawn\"") } }

        val shown = shownTexts(chat.messageList)
        assertTrue(shown.toString(), shown.any { it.contains("A beach at dawn") && !it.contains("Making") })
        assertTrue(shown.toString(), shown.any { it.contains("Making a storyboard video from \"A beach at dawn\"") })
    }
}
