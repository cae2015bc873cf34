/*
 * Runs the MV generation screen end to end on the real JalderelApplication against a local
 * StubServer, whose state each test seeds and inspects. A test signs a user in through the
 * SessionService from Koin and builds MvAgentGenerationActivity from an intent made by
 * MvAppFactory, NavigatorHolder or the task center. It then taps real views and waits on view
 * model state, with waitFor bridging the stub's real threads and Robolectric's paused main looper.
 * The tests cover a new prompt with edits and a download, a finished session reopened read-only, a
 * FAST task, a resume without sign-in and sessions resumed from the task center.
 */
package com.jalderel.ai.feature.create.mv.generation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.chat.items.AssistantStreamMessage
import app.chat.items.ThinkingItem
import app.chat.items.UserItem
import app.quadavik.ui.SuccessState
import app.welratra.MvAppFactory
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.mv.ReferenceImageDialogFragment
import com.jalderel.ai.feature.create.mv.StoryboardFrameDialogFragment
import com.jalderel.ai.feature.create.mv.generation.preview.PreviewHostFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.FinalVideoFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.ReferencesFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StoryboardFragment
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.stub.StubSession
import com.jalderel.ai.stub.StubThread
import com.jalderel.ai.ui.widgets.chat.ChatGenerateView
import com.jalderel.ai.ui.widgets.task.TaskCenterActivity
import config.apienv.ApiEnv
import java.time.Duration
import navigation.NavigatorHolder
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

/** MV generation as the create screen opens it: the agent's stream fills chat and stages, a storyboard edit is sent back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MvGenerationJobTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Each test starts a fresh stub and publishes its base URL under
        // ApiEnv.LOCAL_ORIGIN_PROPERTY before any activity is built.
        server = StubServer().start()
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        // stopKoin clears the global Koin context that GlobalContext reads, so no test sees
        // another's; the property is cleared after the server stops.
        stopKoin()
        server.stop()
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    /**
     * Polls for up to ten seconds of wall time. Each round sleeps 20 ms so the stub and background
     * work can move on, then advances the paused main looper by 100 ms so posted and delayed UI
     * work runs. The condition is checked once more at the end, so a timeout fails with "condition
     * not reached".
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue("condition not reached", condition())
    }

    @Test
    fun theCreatePromptStreamsIntoChatAndStagesAndAStoryboardEditGoesBackToTheAgent() {
        val app = RuntimeEnvironment.getApplication()
        // issueToken returns a pair; its first part is the access token set on the session.
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(server.state.signUp("mv@example.com")).first)
        // Thread id "flow-mv" in DEFAULT mode with the create prompt; later assertions look up
        // this id in the stub's threads.
        val intent = MvAppFactory.createMvGenerationIntent(app, "flow-mv", "DEFAULT", "a rainy city, neon lights", false, null, null)
        val activity = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, intent).setup().get()
        val vm = activity.viewModel
        // The storyboard counts only once it is a SuccessState; any other state reads as no
        // frames.
        fun frames() = (vm.uiState.value.storyboard as? SuccessState<List<StoryboardFrame>>)?.data.orEmpty()
        // Two frames and two clips, one per comma-separated part of the prompt, as the later
        // captions show.
        waitFor { frames().size == 2 && vm.uiState.value.clips.size == 2 }

        val chatView = activity.findViewById<ChatGenerateView>(R.id.chatView)
        val chat = chatView.rvMessages.adapter as ListAdapter<*, *>
        // The create prompt is the first user message in the chat list.
        assertEquals(listOf("a rainy city, neon lights"), chat.currentList.filterIsInstance<UserItem>().map { it.text })
        chatView.etInput.setText("slower cuts")
        // Sends through the chat input, as a user would.
        chatView.btnInputSend.performClick()
        // Waits until the stub's thread holds the new message and the run it started has ended.
        waitFor { server.state.threads.getValue("flow-mv").messages.any { it["content"] == "slower cuts" } && !vm.isGenerating }
        assertEquals(2, chat.currentList.filterIsInstance<UserItem>().size)
        activity.findViewById<View>(R.id.mv_generation_tab_preview).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The preview tab turns the main pager to page 1.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.mv_generation_pager).currentItem)
        val host = activity.supportFragmentManager.fragments.filterIsInstance<PreviewHostFragment>().single()
        // The first clip stands in for the final video, so the preview offers every stage.
        assertEquals(MvStage.FinalVideo.step(), host.pagerAdapter!!.itemCount)

        val dialog = tapCard<StoryboardFragment, StoryboardFrameDialogFragment>(activity, MvStage.Storyboard, R.id.rvFrames, 0, "StoryboardFrameDialog")
        // Card 0 opens with the first shot's caption as its prompt.
        assertEquals("a rainy city", dialog.binding.etStoryboardDialogPrompt.text.toString())
        dialog.binding.etStoryboardDialogPrompt.performClick()
        dialog.binding.etStoryboardDialogPrompt.setText("a foggy harbour")
        // Modify sends the edited prompt back to the agent; the wait ends when the first frame's
        // caption changes.
        dialog.binding.btnStoryboardDialogModify.performClick()
        waitFor { frames().firstOrNull()?.caption == "a foggy harbour" }
        // The stub's shots now hold the edit in place of the first part, with the second part
        // unchanged.
        assertEquals(listOf("a foggy harbour", "neon lights"), server.state.threads.getValue("flow-mv").shots)

        // setStage turns the preview to the final video page, as a swipe would.
        vm.setStage(MvStage.FinalVideo)
        waitFor { host.childFragmentManager.fragments.any { it is FinalVideoFragment && it.view != null } }
        val finalVideo = host.childFragmentManager.fragments.filterIsInstance<FinalVideoFragment>().single()
        finalVideo.requireView().findViewById<View>(R.id.btnDownload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The download button starts a service whose "url" extra is the stub's placeholder video.
        assertEquals(server.state.placeholderVideo, shadowOf(app).nextStartedService.getStringExtra("url"))
    }

    @Test
    fun aFinishedSessionReopenedFromTheTaskCenterShowsItsHistoryReadOnlyInThePreview() {
        val app = RuntimeEnvironment.getApplication()
        val user = server.state.signUp("mv@example.com")
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(user).first)
        // Seeds a finished thread: a user prompt, the agent's reply, three completed stages and
        // one shot.
        server.state.threads["flow-done"] = StubThread("flow-done", user.id, "mv_agent").apply {
            messages += mapOf("id" to "m1", "role" to "user", "content" to "a quiet lake")
            messages += mapOf("id" to "m2", "role" to "assistant", "content" to "Planned 3 steps for: a quiet lake")
            listOf("plan", "storyboard", "video_clips").forEach { stages[it] = "completed" }
            shots += "a quiet lake"
        }
        // The resume route for this thread as the app's navigator builds it; the !! fails the test
        // if it yields no intent.
        val intent = NavigatorHolder().intentFor(app, Route.ResumeAgentSession("flow-done", "mv_agent", "DEFAULT", "0"))!!
        val activity = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, intent).setup().get()
        // The view model marks the session read-only once it has loaded it as finished.
        waitFor { activity.viewModel.uiState.value.isCompletedReadOnly }
        shadowOf(Looper.getMainLooper()).idle()
        // A read-only session opens on the preview page.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.mv_generation_pager).currentItem)
        activity.findViewById<View>(R.id.mv_generation_tab_chat).performClick()
        // The chat's input card is hidden, so nothing new can be sent.
        waitFor { activity.findViewById<ChatGenerateView>(R.id.chatView)?.inputCard?.visibility == View.GONE }
        // The history shows the stored user prompt once, and the single stored shot yields a
        // single clip.
        assertEquals(listOf("a quiet lake"), activity.viewModel.chatMessages.value.filterIsInstance<UserItem>().map { it.text })
        assertEquals(1, activity.viewModel.uiState.value.clips.size)
    }

    @Test
    fun aFastTaskOpensTheFastAgentChatAndWorkspaceAndTheMvAgentSendsNothing() {
        val app = RuntimeEnvironment.getApplication()
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(server.state.signUp("mv@example.com")).first)
        // The same factory in FAST mode, for thread "fast-1".
        val intent = MvAppFactory.createMvGenerationIntent(app, "fast-1", "FAST", "a dance", true, "storyboard", null)
        val activity = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, intent).setup().get()
        // A FAST task shows the fast chat in place of the MV chat.
        waitFor { activity.findViewById<View>(R.id.fastChatView)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chatView).visibility)
        // Gives the MV view model a second of main looper time to act, then checks that it showed
        // nothing and sent the prompt to no stub thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.viewModel.chatMessages.value.isEmpty())
        assertTrue(server.state.threads.values.none { thread -> thread.messages.any { it["content"] == "a dance" } })
        activity.findViewById<View>(R.id.mv_generation_tab_preview).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is FastWorkspaceHostFragment && it.view != null } }
        val workspace = activity.supportFragmentManager.fragments.filterIsInstance<FastWorkspaceHostFragment>().single()
        // The workspace is opened for the same thread id, passed through its arguments.
        assertEquals("fast-1", workspace.requireArguments().getString("fast_workspace_thread_id"))
    }

    @Test
    fun withoutASignedInSessionTheResumeEndsInAnInlineErrorAndSendsNothing() {
        // This test sets no access token.
        val intent = MvAppFactory.createMvGenerationIntent(RuntimeEnvironment.getApplication(), "flow-x", "DEFAULT", "a prompt", false, null, null)
        val vm = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, intent).setup().get().viewModel
        // The resume ends in a chat ThinkingItem labelled "Resume failed", with finalizing off and
        // no thread created on the stub.
        waitFor { vm.chatMessages.value.any { it is ThinkingItem && it.label == "Resume failed" } }
        assertEquals(false, vm.isFinalizing.value)
        assertTrue(server.state.threads.isEmpty())
    }

    /**
     * A signed-in user's MV session (prompt, song, ratio) as the create screen leaves it, opened from the profile tab's
     * task center: the screen it starts resumes the session.
     */
    private fun resumeFromTaskCenter(flow: String): MvAgentGenerationActivity {
        // With LazyApplication ON the application is created on first access; this call forces
        // that before GlobalContext is read below.
        RuntimeEnvironment.getApplication()
        val user = server.state.signUp("mv@example.com")
        GlobalContext.get().get<SessionService>().setAccessToken(server.state.issueToken(user).first)
        // The session parameters; the aspect ratio shows up later in the style framework text, and
        // the first stub song is the one used.
        val params = mapOf("prompt" to "a rainy city, neon lights", "musicId" to server.state.songs.first().id, "aspectRatio" to "16:9", "resolution" to "720p")
        val id = server.state.nextId()
        // Stores the session on the stub under a fresh id for the signed-in user, with flow as its
        // flow name.
        server.state.sessions[id] = StubSession(id, user.id, flow, params)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Once loaded, the profile tab lists the session as a work card.
        main.findViewById<View>(R.id.nav_profile).performClick()
        waitFor { main.findViewById<View>(R.id.cardWork1).visibility == View.VISIBLE }
        // View more starts the task center. Robolectric only records started activities, so each
        // one is built here from the recorded intent.
        main.findViewById<View>(R.id.cardViewMore).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rows = center.findViewById<RecyclerView>(R.id.rv_tasks)
        waitFor { rows.childCount > 0 }
        // Tapping the first task row starts the MV screen for that session.
        rows.getChildAt(0).performClick()
        waitFor { shadowOf(center).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(MvAgentGenerationActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
    }

    @Test
    fun aSessionResumedFromTheTaskCenterFillsItsStagesFromItsInputAndTheChatShowsTheAgentsReply() {
        val activity = resumeFromTaskCenter("flow-r")
        val vm = activity.viewModel
        waitFor { vm.uiState.value.clips.size == 2 }
        val state = vm.uiState.value
        // Input analysis, music segments and premise are filled from the session's prompt, and the
        // music title from its song.
        assertEquals(listOf("a rainy city", "neon lights"), state.inputAnalysis!!.reviewKeyPoints)
        assertEquals(server.state.songs.first().name, state.musicAnalysisFull!!.musicInfo.title)
        assertEquals(listOf("a rainy city", "neon lights"), state.musicAnalysisFull!!.segmentationResult.segments.map { it.segmentLabel })
        // The style framework text opens with the shot count and the session's aspect ratio.
        assertTrue(state.styleFramework!!.artisticFramework.startsWith("2 shots in 16:9"))
        assertEquals("a rainy city, neon lights", state.creativeBrief!!.runtimeBriefSpine.moviePremise)
        val chat = activity.findViewById<ChatGenerateView>(R.id.chatView).rvMessages
        // single fails the test unless exactly one agent reply starts with "Planned 2 shots".
        val reply = vm.chatMessages.value.filterIsInstance<AssistantStreamMessage>().single { it.text.startsWith("Planned 2 shots") }
        // Waits until a bound row of the list shows that reply's text.
        waitFor { (0 until chat.childCount).any { reply.text in texts(chat.getChildAt(it)) } }
        // The reply reads light on the dark chat, as the user's own message does.
        val row = (0 until chat.childCount).map { chat.getChildAt(it) }.single { reply.text in texts(it) }
        // Finds the one bound row holding the reply and checks its stream text colour.
        assertEquals(Color.WHITE, row.findViewById<TextView>(R.id.tvStream).currentTextColor)
    }

    @Test
    fun aReferenceCardOpensItsImageAndAnEditedPromptGoesBackToTheAgent() {
        val activity = resumeFromTaskCenter("flow-ref")
        val vm = activity.viewModel
        // Two reference images and two clips must be in before a card is tapped.
        waitFor { vm.uiState.value.referenceImageItems.size == 2 && vm.uiState.value.clips.size == 2 }
        // Card 1 is the second reference, ref_2, whose prompt is the second part of the prompt.
        val dialog = tapCard<ReferencesFragment, ReferenceImageDialogFragment>(activity, MvStage.References, R.id.rvReferences, 1, "ReferenceImageDialog")
        // The stages' white texts lie on the preview's dark surface, not on the white window.
        val host = activity.supportFragmentManager.fragments.filterIsInstance<PreviewHostFragment>().single()
        // The host's root background is the fast_surface_s0 colour; a background that is not a
        // ColorDrawable gives null and fails.
        assertEquals(activity.getColor(R.color.fast_surface_s0), (host.requireView().background as? ColorDrawable)?.color)
        assertEquals(Color.WHITE, host.requireView().findViewById<TextView>(R.id.stepLabel).currentTextColor)
        assertEquals("neon lights", dialog.binding.etRefDialogPrompt.text.toString())
        dialog.binding.etRefDialogPrompt.performClick()
        dialog.binding.etRefDialogPrompt.setText("neon signs in the rain")
        // Modify sends the new prompt; the wait ends when ref_2's prompt matches it.
        dialog.binding.btnRefDialogModify.performClick()
        waitFor { vm.uiState.value.referenceImageItems["ref_2"]?.prompt == "neon signs in the rain" }
        // The stub's references keep the first part and hold the edit in second place.
        assertEquals(listOf("a rainy city", "neon signs in the rain"), server.state.threads.getValue("flow-ref").references)
    }

    /** Turns the preview to [stage]'s page (as a swipe does), taps card [index] of its two-card list and returns the dialog the tap opens. */
    private inline fun <reified P : Fragment, reified D : Fragment> tapCard(activity: MvAgentGenerationActivity, stage: MvStage, listId: Int, index: Int, tag: String): D {
        // The preview host may appear only after the stage change, so the helper waits for it
        // before reading its children.
        activity.viewModel.setStage(stage)
        waitFor { activity.supportFragmentManager.fragments.any { it is PreviewHostFragment } }
        val host = activity.supportFragmentManager.fragments.filterIsInstance<PreviewHostFragment>().single()
        // The stage page must be attached and have a view before its list is read.
        waitFor { host.childFragmentManager.fragments.any { it is P && it.view != null } }
        val page = host.childFragmentManager.fragments.filterIsInstance<P>().single()
        val cards = page.requireView().findViewById<RecyclerView>(listId)
        // Both adapter items must also be laid out as children, or getChildAt(index) could return
        // null.
        waitFor { cards.adapter!!.itemCount == 2 && cards.childCount == 2 }
        cards.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is a child of the page; if it is missing, the cast throws.
        return page.childFragmentManager.findFragmentByTag(tag) as D
    }

    /**
     * Collects, depth first, the text of every TextView in a view tree, counting EditText and
     * Button as subclasses; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
