package com.jalderel.ai.feature.create.fast.workspace

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.stub.StubThread
import java.time.Duration
import config.apienv.ApiEnv
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The fast workspace opened on a thread of the backend stand-in, through the app's own Koin. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class FastWorkspaceJobTest {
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
            Thread.sleep(100)
        }
    }

    private fun View.find(match: (View) -> Boolean): View? =
        if (match(this)) this else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(match) } }

    private fun openWorkspace(threadId: String, token: String): FastWorkspaceHostFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Jalderel)
        val activity = controller.setup().get()
        GlobalContext.get().get<SessionService>().setAccessToken(token)
        val fragment = FastWorkspaceHostFragment().apply {
            arguments = bundleOf("fast_workspace_agent_kind" to "STORYBOARD", "fast_workspace_thread_id" to threadId)
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun openingAThreadShowsItsChatAndItsStoryboardSections() {
        val token = server.state.issueToken(server.state.signUp("mia@example.com")).first
        // An earlier run of the thread (script and storyboard drawn, waiting for review).
        val run = """{"thread_id":"t-1","message":{"id":"m-1","role":"user","parts":[{"type":"text","text":"A city at night"}]},"metadata":{"agent_kind":"storyboard"}}"""
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "storyboard/v1/chat").header("Authorization", "Bearer $token")
                .post(run.toRequestBody("application/json".toMediaType())).build(),
        ).execute().close()

        val fragment = openWorkspace("t-1", token)
        val root = fragment.requireView()
        val storyboard = root.findViewById<FastStoryboardWorkspaceView>(R.id.fastWorkspaceStoryboardView)
        idleUntil { storyboard.scenesView.visibility == View.VISIBLE }

        // The storyboard tab shows the drawn storyboard as one scene card.
        assertEquals(View.VISIBLE, storyboard.visibility)
        assertEquals(View.VISIBLE, storyboard.scenesView.visibility)
        assertEquals(server.state.placeholderImage, storyboard.scenesView.items.single().mediaUrl)
        assertEquals(View.GONE, storyboard.shotsView.visibility)

        // The conversation tab shows the thread's messages.
        root.findViewById<View>(R.id.fastWorkspaceConversationTab).performClick()
        val messages = root.findViewById<RecyclerView>(R.id.fastMessages)
        idleUntil { (messages.adapter?.itemCount ?: 0) >= 2 }
        assertEquals(View.GONE, storyboard.visibility)
        assertTrue((messages.adapter?.itemCount ?: 0) >= 2)
    }

    @Test
    fun aReferenceImageIsEditedFromItsPreviewAndTheServerRunsTheEdit() {
        val user = server.state.signUp("mia@example.com")
        val token = server.state.issueToken(user).first
        // A thread whose agent has drawn one reference image (test data on the stand-in).
        val thread = StubThread("t-2", user.id, "storyboard").apply {
            assets += mapOf(
                "asset_id" to "refs", "asset_type" to "reference_images", "flow_index" to "1", "version" to 1, "is_latest" to true,
                "created_at" to "2024-01-01T00:00:00Z",
                "payload" to mapOf("images" to listOf(mapOf("ref_id" to "hero", "name" to "Hero", "image" to server.state.placeholderImage))),
            )
        }
        server.state.threads[thread.id] = thread
        val fragment = openWorkspace(thread.id, token)
        val storyboard = fragment.requireView().findViewById<FastStoryboardWorkspaceView>(R.id.fastWorkspaceStoryboardView)
        idleUntil { storyboard.referenceImagesView.visibility == View.VISIBLE }

        storyboard.referenceImagesView.find { it.contentDescription == "Hero" && it.isClickable }!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val preview = fragment.childFragmentManager.findFragmentByTag(FastWorkspaceMediaPreviewDialogFragment.TAG) as FastWorkspaceMediaPreviewDialogFragment
        preview.editButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val editor = ShadowDialog.getLatestDialog().window!!.decorView.find { it is ReferenceEditView } as ReferenceEditView
        editor.promptInput.setText("Give her a red coat")
        editor.confirmButton.root.performClick()

        // The edit is polled until the server has run it.
        for (attempt in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(50)
        }
        assertEquals(fragment.getString(R.string.fast_workspace_reference_updated), ShadowToast.getTextOfLatestToast())
        val job = thread.operations.values.first()
        assertEquals("Give her a red coat", job.input["prompt"])
        assertEquals("hero", job.input["targetRefId"])
    }
}
