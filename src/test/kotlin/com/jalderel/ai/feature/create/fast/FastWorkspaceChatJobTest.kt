/*
 * End-to-end Robolectric job tests that start from MainActivity, send a Fast-mode prompt with a
 * song from the create tab, and drive the agent chat of the MvAgentGenerationActivity that opens.
 * They run against the test server's state in `server.state`, checking its threads, uploads and
 * credits. `startFastRun` must run first in each test, because it fills the lateinit `generation`,
 * `thread` and `chat` fields that `send` and the assertions read. The tests cover stopping a run
 * after a second prompt, uploading a picked image with a prompt, and the Recharge action reached
 * from either chat tab.
 */
package com.jalderel.ai.feature.create.fast

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.fast.agent.ActionButtonView
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.feature.create.fast.agent.FastAttachmentStatus
import com.jalderel.ai.feature.create.fast.agent.StreamStatus
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.profile.credits.CreditTopUpActivity
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubThread
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The Fast workspace's chat from the app's start: the create tab in Fast mode, a prompt and a song, Send, then the chat of the screen it opens. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FastWorkspaceChatJobTest : AppJobTest() {
    /**
     * Set by `startFastRun`. Reading any of these three before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var generation: MvAgentGenerationActivity
    private lateinit var thread: StubThread
    private lateinit var chat: FastAgentChatView

    /** Signed in with credits, "A city at night" and a song sent in Fast mode; the screen it starts, its chat ready for the next prompt. */
    private fun startFastRun() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val user = signIn("fast@example.com")
        // Grants the difference up to 1,000: a user holding 200 gets 800, so the server balance is
        // exactly 1,000.
        server.state.grant(user, 1_000 - user.credits, "test")
        // The client session is given the same 1,000, so both sides agree before Send.
        GlobalContext.get().get<SessionService>().setCredits(1_000)
        main.findViewById<View>(R.id.nav_create)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val create = main.currentFragment as CreateHomeFragment
        val composer = create.binding.mvComposer
        composer.chipModel.performClick()
        // The popup the model chip just opened. Its first child whose text contains the FAST label
        // is clicked.
        val models = shadowOf(main.application).latestPopupWindow.contentView as ViewGroup
        (0 until models.childCount).map(models::getChildAt).first { texts(it).contains(MvAgentMode.FAST.label()) }.performClick()
        // The music chip's picker: the first trending song, then its confirm.
        composer.chipMusic.performClick()
        val picker = create.childFragmentManager.findFragmentByTag("resident_music_picker") as MusicPickerFragment
        // A lambda, so each check re-queries the view holder, which stays null until the list
        // binds its first row.
        val row = { picker.binding.rvMusics.findViewHolderForAdapterPosition(0) }
        idleUntil { row() != null }
        row()!!.itemView.findViewById<View>(R.id.item_card).performClick()
        idleUntil { picker.binding.btnBottomConfirm.run { isShown && isEnabled } }
        picker.binding.btnBottomConfirm.performClick()
        // Waits until the store reflects the sign-in, the picked song and FAST mode. Sending
        // earlier would go without them.
        idleUntil { create.workspaceStore.state.value.let { it.isLoggedIn && it.music != null && it.activeDraft.generationMode == MvAgentMode.FAST } }
        // Typed into the prompt field; the store holds it before Send.
        composer.etMvPrompt.editor.apply { performClick(); text!!.append("A city at night") }
        idleUntil { create.workspaceStore.state.value.prompt.contains("A city at night") }
        composer.mvSendWrap.performClick()
        // The intent the create tab started, used to build the generation screen.
        val started = nextStarted(main)
        generation = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, started).setup().get()
        // `getValue` throws if the server holds no thread for the intent's "task_id" extra.
        thread = server.state.threads.getValue(started.getStringExtra("task_id")!!)
        chat = generation.findViewById(R.id.fastChatView)
        // Ready to send and already showing messages: the chat has loaded the first run.
        idleUntil { generation.fastViewModel.state.value.isReadyToSend && texts(chat.messageList).isNotEmpty() }
    }

    private fun send(prompt: String) {
        chat.composer.editor.setText(prompt)
        // The typed prompt and the "Message the agent" hint read light on the dark chat.
        assertEquals(listOf(R.color.fast_white_100, R.color.fast_white_72).map(chat.context::getColor), chat.composer.editor.run { listOf(currentTextColor, currentHintTextColor) })
        chat.sendButton.performClick()
        // Waits for two user messages on the server thread, the one from `startFastRun` plus this
        // prompt. `send` therefore works only once per test.
        idleUntil { thread.messages.count { it["role"] == "user" } == 2 }
    }

    @Test
    fun aSecondPromptAndStopCancelTheRunAtOnce() {
        startFastRun()
        send("A beach at dawn")
        shadowOf(Looper.getMainLooper()).idle()
        // The run started by the second prompt is the one now active.
        assertEquals(thread.lastRunId, thread.activeRunId)
        val stop = chat.findViewById<View>(R.id.fastComposerStopButton)
        assertEquals(View.VISIBLE, stop.visibility)
        stop.performClick()
        val state = { generation.fastViewModel.state.value }
        // STOPPING is read right after the click, before any idling, so the state changes
        // synchronously on Stop.
        assertEquals(StreamStatus.STOPPING, state().streamStatus)
        idleUntil { state().streamStatus != StreamStatus.STOPPING }
        // The stand-in got the cancel while the clips rendered (two seconds): the run ended there and no error shows.
        assertEquals("cancelled", thread.stages["video"])
        assertEquals(null, state().errorMessage)
        // Pulls each user message's text from its parts string, between "text":" and the next
        // quote. A quote inside a prompt would cut it short.
        assertEquals(listOf("A city at night", "A beach at dawn"), thread.messages.filter { it["role"] == "user" }.map { it["parts"].toString().substringAfter("\"text\":\"").substringBefore('"') })
    }

    @Test
    fun aPickedImageIsUploadedAndSentWithThePrompt() {
        startFastRun()
        chat.attachButton.performClick()
        val types = shadowOf(generation.application).latestPopupWindow.contentView as ViewGroup
        (0 until types.childCount).map(types::getChildAt).first { texts(it).contains(generation.getString(R.string.fast_attachment_image)) }.performClick()
        // A 64x64 PNG written to the cache, so the upload can later be compared byte for byte.
        val photo = File(generation.cacheDir, "share-video/look.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The authority string must match the app's FileProvider, or `getUriForFile` throws.
        val picked = FileProvider.getUriForFile(generation, "com.jalderel.ai.fileprovider", photo)
        // Answers the pending pick request the image menu started with RESULT_OK and the picked
        // URI.
        shadowOf(generation).receiveResult(shadowOf(generation).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        val attachments = { generation.fastViewModel.state.value.attachments }
        // Waits until upload finishes either way, then requires exactly one attachment, READY. The
        // message prints the list if the check fails.
        idleUntil { attachments().any { it.status != FastAttachmentStatus.UPLOADING } }
        assertEquals(attachments().toString(), FastAttachmentStatus.READY, attachments().single().status)

        send("Use this look")
        // The prompt went with the picked image's file part, whose URL serves the uploaded bytes from the stand-in.
        val parts = thread.messages.last { it["role"] == "user" }["parts"].toString()
        assertTrue(parts, parts.contains("Use this look") && parts.contains("\"filename\":\"look.png\""))
        // `single` finds the one stored upload whose served URL appears in the message parts, and
        // throws if none or several match.
        val upload = server.state.uploads.entries.single { parts.contains(server.state.fileUrl(it.key)) }.value
        assertTrue(upload.bytes.contentEquals(photo.readBytes()))
        assertEquals("image/png", upload.contentType)
    }

    /** With no credits left, the chat [openChat] opens asks for a top-up on "Render the clips"; its Recharge starts CreditTopUpActivity. */
    private fun rechargeOpensTheCreditTopUp(openChat: () -> Unit) {
        startFastRun()
        // The credits went elsewhere meanwhile: the clips' render asks for a top-up.
        server.state.users.getValue(thread.ownerId).let { server.state.spend(it, it.credits, "elsewhere") }
        openChat()
        idleUntil { generation.fastViewModel.state.value.isReadyToSend }
        send("Render the clips")
        val recharge = generation.getString(R.string.fast_agent_recharge_credits)
        // Depth-first search for an ActionButtonView whose text contains the Recharge label.
        fun button(v: View): View? = if (v is ActionButtonView && texts(v).contains(recharge)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it)) } }
        fun shown(): View? = chat.messageList.run {
            // Forces a measure and layout at 1080 px wide and up to 20,000 px tall, so the list
            // binds its rows before the search.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
            button(this)
        }
        idleUntil { shown() != null }
        shown()!!.performClick()
        // The next activity started from the generation screen is the credit top-up.
        assertEquals(CreditTopUpActivity::class.java.name, nextStarted(generation).component?.className)
    }

    @Test
    fun theConversationTabsRechargeOpensTheCreditTopUp() = rechargeOpensTheCreditTopUp {
        generation.findViewById<View>(R.id.mv_generation_tab_preview).performClick()
        idleUntil { generation.supportFragmentManager.fragments.any { it is FastWorkspaceHostFragment && it.view != null } }
        val root = generation.supportFragmentManager.fragments.filterIsInstance<FastWorkspaceHostFragment>().single().requireView()
        root.findViewById<View>(R.id.fastWorkspaceConversationTab).performClick()
        chat = root.findViewById(R.id.fastWorkspaceConversationView)
    }

    @Test
    fun theChatTabsRechargeOpensTheCreditTopUp() = rechargeOpensTheCreditTopUp {
        // The Chat tab's view is the same `fastChatView` that `startFastRun` used.
        generation.findViewById<View>(R.id.mv_generation_tab_chat).performClick()
        chat = generation.findViewById(R.id.fastChatView)
    }
}
