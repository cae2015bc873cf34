package com.jalderel.ai.feature.create.fast

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.feature.create.fast.final_.UpgradePromptDialogFragment
import com.jalderel.ai.feature.create.fast.workspace.FastStoryboardWorkspaceView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.service.VideoDownloadService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.download.DownloadProgressSheet
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.TimeRange
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The Fast workspace from the app's start: the storyboard after Approve, and the final video's preview, render, download and share. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FastWorkspaceFinalJobTest : AppJobTest() {

    /** Signed in with credits: the create tab in Fast mode, a prompt and a song, Send; the generation screen it opens, on its Preview tab (the workspace). */
    private fun sendFromCreateTab(auto: Boolean): Pair<MvAgentGenerationActivity, FastWorkspaceHostFragment> {
        server.state.grant(signIn("fast@example.com"), 1_000, "test")
        GlobalContext.get().get<SessionService>().setCredits(1_000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_create).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val create = main.currentFragment as CreateHomeFragment
        val composer = create.binding.mvComposer
        composer.chipModel.performClick()
        (shadowOf(main.application).latestPopupWindow.contentView as ViewGroup).let { menu ->
            (0 until menu.childCount).map(menu::getChildAt).first { texts(it).contains(MvAgentMode.FAST.label()) }.performClick()
        }
        if (!auto) composer.chipAuto.performClick()
        create.onRangeChanged(MusicItem("7", "Night Drive", "Band", server.baseUrl + "files/song.mp3", 60_000), TimeRange(0, 15))
        composer.etMvPrompt.setSerializedPrompt("A city at night")
        idleUntil { create.workspaceStore.state.value.let { it.isLoggedIn && it.music != null && it.activeDraft.generationMode == MvAgentMode.FAST } }
        composer.mvSendWrap.performClick()
        val generation = Robolectric.buildActivity(MvAgentGenerationActivity::class.java, nextStarted(main)).setup().get()
        generation.findViewById<View>(R.id.mv_generation_tab_preview).performClick()
        idleUntil { generation.supportFragmentManager.fragments.any { it is FastWorkspaceHostFragment && it.view != null } }
        return generation to generation.supportFragmentManager.fragments.filterIsInstance<FastWorkspaceHostFragment>().single()
    }

    @Test
    fun approvingTheReviewCardShowsTheNewShotsInTheOpenStoryboard() {
        val (_, workspace) = sendFromCreateTab(auto = false)
        val root = workspace.requireView()
        val storyboard = root.findViewById<FastStoryboardWorkspaceView>(R.id.fastWorkspaceStoryboardView)
        idleUntil { storyboard.scenesView.visibility == View.VISIBLE && storyboard.musicTrackView.visibility == View.VISIBLE }
        assertEquals(View.GONE, storyboard.shotsView.visibility)
        // The music section's audio details and lyrics read light on the storyboard's dark page.
        val musicTexts = listOf(R.id.fastMusicTrackAudioDetails, R.id.fastMusicTrackLyrics).flatMap { textViews(storyboard.musicTrackView.findViewById(it)) }.filter { it.isShown }
        assertTrue(musicTexts.map { it.text.toString() }.toString(), musicTexts.map { it.text.toString() }.containsAll(listOf("Audio details", "Beat", "Cut points", "Genre", "Mood", "Lyrics", "No lyrics")))
        for (line in musicTexts) assertTrue(line.text.toString(), light(line.currentTextColor))

        root.findViewById<View>(R.id.fastWorkspaceConversationTab).performClick()
        val chat = root.findViewById<FastAgentChatView>(R.id.fastWorkspaceConversationView)
        fun View.find(text: String): View? = if (this is TextView && this.text == text) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }
        idleUntil { laidOut(chat.messageList).find("Approve") != null }
        generateSequence(chat.messageList.find("Approve")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idleUntil { server.state.threads.values.single().assets.any { it["asset_type"] == "video_clips" } }

        root.findViewById<View>(R.id.fastWorkspaceStoryboardTab).performClick()
        idleUntil { storyboard.shotsView.visibility == View.VISIBLE }
    }

    @Test
    fun theRunsFinalVideoRendersSharesAndDownloadsAfterTheFreeUsersUpgradePrompt() {
        val (generation, workspace) = sendFromCreateTab(auto = true)
        idleUntil { workspace.finalPreviewFragment()?.view != null }
        val preview = workspace.finalPreviewFragment()!!
        val b = preview.binding!!
        val model = preview.viewModel()
        // The run's own clips and music play in the preview: no "Final error".
        idleUntil { b.fastFinalRender.isEnabled || b.fastFinalError.visibility == View.VISIBLE }
        assertEquals(b.fastFinalError.text.toString(), View.GONE, b.fastFinalError.visibility)
        assertEquals(emptyList<String>(), model.uiState.value.failedAssetIdentities)
        // Before the render is ready, Share is off yet shown: its text reads on the dark page, dimmer than when on.
        val share = b.fastFinalShare
        assertTrue(!share.isEnabled && share.isShown && light(share.currentTextColor) && share.currentTextColor != share.textColors.defaultColor)

        // Render: the merge job of the run's flow, whose video becomes the preview's; share is then on.
        b.fastFinalRender.performClick()
        idleUntil { workspace.finalRenderController?.uiState?.value?.renderState is FastFinalRenderState.Ready && b.fastFinalRender.isEnabled }
        // The polled render comes back marked to render again; the second tap takes it as the current video.
        b.fastFinalRender.performClick()
        idleUntil { workspace.finalRenderController?.uiState?.value?.readyUrl != null && b.fastFinalShare.isEnabled }
        val url = workspace.finalRenderController!!.uiState.value.readyUrl!!
        // The title, source and render status read light on the workspace's dark background.
        for (line in listOf(b.fastFinalTitle, b.fastFinalSource, b.fastFinalRenderStatus)) assertTrue(line.text.toString(), line.isShown && android.graphics.Color.luminance(line.currentTextColor) > 0.5f)
        assertTrue(server.state.jobs.values.any { it.kind == "merge" && it.resultUrl == url })
        b.fastFinalShare.performClick()
        assertEquals(url, generation.getSystemService(android.content.ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString())

        // Download, signed in and free: the upgrade prompt shows and no download starts.
        idleUntil { b.fastFinalDownload.isEnabled }
        b.fastFinalDownload.performClick()
        idleUntil { workspace.childFragmentManager.findFragmentByTag(UpgradePromptDialogFragment.TAG) != null }
        assertNull(workspace.childFragmentManager.findFragmentByTag("fast_final_download_progress"))
        // A member's download goes to the app's files with its progress sheet.
        (workspace.childFragmentManager.findFragmentByTag(UpgradePromptDialogFragment.TAG) as androidx.fragment.app.DialogFragment).dismissNow()
        GlobalContext.get().get<SessionService>().setMembership(true)
        idleUntil { b.fastFinalDownload.isEnabled }
        b.fastFinalDownload.performClick()
        // The download service the app starts runs here (Robolectric only records it); the progress sheet follows its task.
        val started = generateSequence { shadowOf(generation.application).nextStartedService }.first { it.component?.className == VideoDownloadService::class.java.name }
        assertEquals(url, started.getStringExtra(VideoDownloadService.EXTRA_URL))
        Robolectric.buildService(VideoDownloadService::class.java, started).create().startCommand(0, 1)
        idleUntil { (workspace.childFragmentManager.findFragmentByTag("fast_final_download_progress") as? DownloadProgressSheet)?.rootView != null }
        // The preview is an opaque page over the storyboard, hidden with it on the Conversation tab (not drawn over the chat).
        workspace.requireView().findViewById<View>(R.id.fastWorkspaceConversationTab).performClick()
        assertTrue(preview.requireView().background != null && !preview.requireView().isShown)
    }

    private fun textViews(view: View): List<TextView> = if (view is TextView) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textViews(g.getChildAt(it)) } } ?: emptyList()

    /** Light enough to read on the dark Fast surfaces: luminance weighted by the colour's alpha. */
    private fun light(color: Int) = android.graphics.Color.alpha(color) / 255f * android.graphics.Color.luminance(color) > .4f

    private fun laidOut(list: View): View = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }
}
