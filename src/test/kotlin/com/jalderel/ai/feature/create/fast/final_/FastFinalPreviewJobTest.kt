package com.jalderel.ai.feature.create.fast.final_

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.ui.widgets.music.MusicItem
import android.view.View
import com.jalderel.ai.spec.session.SessionService
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The final preview of a thread whose clips the agent has rendered, through the app's own Koin and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FastFinalPreviewJobTest : AppJobTest() {

    private fun chat(token: String, text: String) {
        val body = """{"thread_id":"t-final","message":{"id":"m-${text.length}","role":"user","parts":[{"type":"text","text":"$text"}]},"metadata":{"agent_kind":"storyboard"}}"""
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "storyboard/v1/chat").header("Authorization", "Bearer $token")
                .post(body.toRequestBody("application/json".toMediaType())).build(),
        ).execute().close()
    }

    @Test
    fun thePreviewFetchesTheClipsAndMusicIntoItsCacheAndShowsTheClipPlayer() {
        val token = server.state.issueToken(server.state.signUp("lu@example.com")).first
        chat(token, "A city at night") // script and storyboard, then a review
        chat(token, "Approve") // the video clips

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Jalderel)
        val activity = controller.setup().get()
        GlobalContext.get().get<SessionService>().setAccessToken(token)
        val fragment = FastFinalPreviewFragment().apply { arguments = bundleOf("fast_final_thread_id" to "t-final") }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val viewModel = fragment.viewModel()
        idleUntil { viewModel.player.clipPlayer != null }

        // Three clips over one video file plus the music: two downloads, each kept once in the cache.
        assertEquals(3, viewModel.rawManifest?.videos?.size)
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "fast-final-preview-lru").listFiles().orEmpty()
        assertEquals(2, cached.count { it.isFile && !it.name.endsWith(".part") })
        assertEquals(PreviewPlayerSource.RAW, viewModel.player.stage)
        assertSame(viewModel.player.clipPlayer, fragment.binding!!.fastFinalPlayerView.player)
    }

    /** From the app's start: the create tab in Fast mode, a prompt and a song, Send; the generation screen's Fast workspace once the run has ended. */
    private fun fastRunWorkspace(credits: Int): Pair<MvAgentGenerationActivity, FastWorkspaceHostFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val user = signIn("final@example.com")
        server.state.spend(user, user.credits - credits, "test")
        main.findViewById<View>(R.id.nav_create).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val create = main.currentFragment as CreateHomeFragment
        create.onRangeChanged(MusicItem("7", "Night Drive", "Band", server.baseUrl + "files/song.mp3", 30_000), null)
        create.binding.mvComposer.etMvPrompt.setSerializedPrompt("A city at night")
        idleUntil { create.workspaceStore.state.value.isLoggedIn && create.workspaceStore.state.value.music != null }
        create.binding.mvComposer.mvSendWrap.performClick()
        val started = nextStarted(main)
        assertEquals("FAST", started.getStringExtra("mode"))
        val generation = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, started).setup().get()
        val thread = started.getStringExtra("task_id")!!
        idleUntil { server.state.threads[thread]?.let { it.lastRunId != null && it.activeRunId == null } == true }
        generation.findViewById<View>(R.id.mv_generation_tab_preview).performClick()
        idleUntil { generation.supportFragmentManager.fragments.any { it is FastWorkspaceHostFragment && it.view != null } }
        return generation to generation.supportFragmentManager.fragments.filterIsInstance<FastWorkspaceHostFragment>().single()
    }

    @Test
    fun aFastRunEndsInTheFinalVideoWhichRendersDownloadsAndShares() {
        val (generation, workspace) = fastRunWorkspace(credits = 100)
        idleUntil { workspace.finalPreviewFragment()?.view != null }
        val preview = workspace.finalPreviewFragment()!!
        val model = preview.viewModel()
        idleUntil { model.player.clipPlayer != null || model.uiState.value.failedAssetIdentities.isNotEmpty() }
        // The run's own clips and music, fetched for the raw preview.
        assertEquals(emptyList<String>(), model.uiState.value.failedAssetIdentities)
        assertEquals(3, model.rawManifest?.videos?.size)

        // Render: the merge job of the thread's flow runs on the server and its video becomes the preview's.
        val b = preview.binding!!
        idleUntil { b.fastFinalRender.isEnabled }
        b.fastFinalRender.performClick()
        idleUntil { workspace.finalRenderController?.uiState?.value?.readyUrl != null }
        val url = workspace.finalRenderController!!.uiState.value.readyUrl!!
        assertTrue(server.state.jobs.values.any { it.kind == "merge" && it.resultUrl == url })

        // Download as a signed-in free user: the upgrade prompt shows and nothing downloads.
        idleUntil { b.fastFinalDownload.isEnabled }
        b.fastFinalDownload.performClick()
        idleUntil { workspace.childFragmentManager.findFragmentByTag(UpgradePromptDialogFragment.TAG) != null }
        assertNull(workspace.childFragmentManager.findFragmentByTag("fast_final_download_progress"))
        // A member's download starts and shows its progress.
        GlobalContext.get().get<SessionService>().setMembership(true)
        idleUntil { b.fastFinalDownload.isEnabled }
        b.fastFinalDownload.performClick()
        idleUntil { workspace.childFragmentManager.findFragmentByTag("fast_final_download_progress") != null }

        // Share copies the rendered video's link.
        b.fastFinalShare.performClick()
        val clipboard = generation.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals(url, clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    @Test
    fun theChatsRechargeOpensTheCreditTopUp() {
        val (generation, workspace) = fastRunWorkspace(credits = 0)
        val root = workspace.requireView()
        root.findViewById<View>(R.id.fastWorkspaceConversationTab).performClick()
        val chat = root.findViewById<com.jalderel.ai.feature.create.fast.agent.FastAgentChatView>(R.id.fastWorkspaceConversationView)
        val recharge = generation.getString(R.string.fast_agent_recharge_credits)
        fun button(): View? {
            chat.messageList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            chat.messageList.layout(0, 0, 1080, chat.messageList.measuredHeight)
            fun find(v: View): View? = if (v is com.jalderel.ai.feature.create.fast.agent.ActionButtonView && texts(v).contains(recharge)) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            return find(chat.messageList)
        }
        idleUntil { button() != null }
        button()!!.performClick()
        assertEquals("com.jalderel.ai.feature.profile.credits.CreditTopUpActivity", nextStarted(generation).component?.className)
    }
}
