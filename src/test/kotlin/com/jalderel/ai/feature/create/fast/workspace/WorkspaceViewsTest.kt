/*
 * Robolectric tests that build the workspace's views with the application context, set state or
 * call bind and render, then read back fields, visibility, clicks and the clipboard. They cover
 * the storyboard view's retry control and new-activity pill, rendering a snapshot into the scenes
 * and shots lists, the player's mute flag and position reducer, the reference panel and navigator,
 * the scene status chip and the music track section.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.music.MusicTrackBinding
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState
import com.jalderel.ai.ui.widgets.music.TrackStatus
import com.jalderel.ai.feature.auth.PlayerCache
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The workspace's own views: storyboard scroll state, the video mute toggle and the reference viewer. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun storyboardRetriesOnErrorAndTheNewActivityPillJumpsBack() {
        val view = FastStoryboardWorkspaceView(context)
        var retries = 0
        view.setOnRetry { retries++ }
        // An error with loading finished shows the retry control.
        view.renderStatus(isLoading = false, errorMessage = "Workspace unavailable")
        assertEquals(View.VISIBLE, view.retryView.visibility)
        view.retryView.performClick()
        assertEquals(1, retries)

        // Simulates the pill already shown; clicking it must clear the flag and hide it.
        view.hasShownNewActivity = true
        view.newActivityView.visibility = View.VISIBLE
        view.newActivityView.performClick()
        assertFalse(view.hasShownNewActivity)
        assertEquals(View.GONE, view.newActivityView.visibility)
    }

    @Test
    fun storyboardShowsAFramePerShotAPlayableCardPerClipAndHidesSectionsThatLeave() {
        fun asset(id: String, type: String, payload: String) =
            FastWorkspaceAsset(id, type, "1", 1, true, null, "2024-01-01", FastRawJson(payload), FastRawJson("{}"))
        val view = FastStoryboardWorkspaceView(context)
        // Shot s2's frame failed, and clip c2 is running with no video URL.
        val state = FastAgentSessionState(
            threadId = "t1",
            assets = listOf(
                asset("sb", "storyboard", """{"shots":[{"shot_id":"s1","frame":"https://cdn/f1.png"},{"shot_id":"s2","frame":"https://cdn/f2.png","status":"failed"}]}"""),
                asset("vc", "video_clips", """{"clips":[{"clip_id":"c1","video_url":"https://cdn/c1.mp4"},{"clip_id":"c2","status":"running"}]}"""),
            ),
        )
        view.render(state.buildSnapshot())
        // The failed frame is kept out of the scenes; only the clip with a video is shown.
        assertEquals(listOf("https://cdn/f1.png"), view.scenesView.items.map { it.mediaUrl })
        assertEquals(listOf("https://cdn/c1.mp4"), view.shotsView.items.map { it.mediaUrl })
        // The clip's feedback item id is its clip id with a "shot:" prefix.
        assertEquals("shot:c1", view.shotsView.items.single().identity.feedbackTarget?.itemId)
        assertEquals(View.VISIBLE, view.shotsView.visibility)

        // A second render with only the storyboard hides the shots list and keeps scenes.
        view.render(state.copy(assets = state.assets.take(1)).buildSnapshot())
        assertEquals(View.GONE, view.shotsView.visibility)
        assertEquals(View.VISIBLE, view.scenesView.visibility)
    }

    @Test
    fun muteToggleFlipsTheStoredFlagEvenWithoutAPlayer() {
        // No media is ever loaded, so the mute button has only the stored flag to change.
        val player = WorkspacePlayerView(context, PlayerCache(context))
        player.muteButton.performClick()
        assertTrue(player.state.isMuted)
        player.muteButton.performClick()
        assertFalse(player.state.isMuted)
        // Position events keep unknown (negative) durations at zero.
        val moved = player.state.reduce(PositionChanged(1_500L, -1L))
        assertEquals(0L, moved.durationMs)
        // The position passes through unchanged.
        assertEquals(1_500L, moved.positionMs)
    }

    @Test
    fun referencePanelCopiesOnlyANonBlankPrompt() {
        val panel = ReferencePanelView(context)
        val card = FastWorkspaceContentCard(
            identity = FastWorkspaceContentIdentity("asset", "ref-1", null, SectionKind.REFERENCE),
            title = "Look",
            body = "neon street at night",
        )
        // Index 3 is past the single card, and the panel settles on 0.
        panel.bind(listOf(card), 3)
        assertEquals(0, panel.selectedIndex)
        // Copying puts the card's body on the system clipboard.
        panel.copyButton.performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("neon street at night", clipboard.primaryClip?.getItemAt(0)?.text.toString())
        // A whitespace-only body hides the copy button.
        panel.bind(listOf(card.copy(body = "   ")), 0)
        assertEquals(View.GONE, panel.copyButton.visibility)
    }

    @Test
    fun navigatorDisablesTheArrowAtEachEnd() {
        val navigator = ReferenceNavigatorView(context)
        var next = 0
        navigator.onNext = { next++ }
        // At index 0 of two, only the next arrow works; at index 1 only the previous one.
        navigator.bind(listOf("Look", "Location"), 0)
        assertFalse(navigator.previousButton.isEnabled)
        assertTrue(navigator.nextButton.isEnabled)
        navigator.nextButton.performClick()
        assertEquals(1, next)
        navigator.bind(listOf("Look", "Location"), 1)
        assertFalse(navigator.nextButton.isEnabled)
    }

    /**
     * Collects TextViews depth-first. TextView is tested before ViewGroup, so any TextView
     * subclass counts as text.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun sceneCardStatusChipNamesTheStateAndHidesForNonCanonicalCards() {
        val bar = WorkspaceTabBarView(context) {}
        val identity = FastWorkspaceContentIdentity("asset", "scene-1", null, SectionKind.SCENES)
        // A padded, mixed-case "Retry-Required" shows as "Failed"; single requires exactly one
        // such TextView in the bar.
        bar.bindSceneCard(FastWorkspaceContentCard(identity, "Opening", status = " Retry-Required "), canonical = true)
        val chip = texts(bar).single { it.text == "Failed" }
        assertEquals(View.VISIBLE, chip.visibility)
        // The same chip is rebound, and "in-progress" becomes "In Progress".
        bar.bindSceneCard(FastWorkspaceContentCard(identity, "Opening", status = "in-progress"), canonical = true)
        assertEquals("In Progress", chip.text.toString())
        // For a non-canonical card the chip hides whatever the status.
        bar.bindSceneCard(FastWorkspaceContentCard(identity, "Opening", status = "failed"), canonical = false)
        assertEquals(View.GONE, chip.visibility)
    }

    @Test
    fun musicTrackSectionHidesWithoutATrackAndShowsTheTrackSummary() {
        val section = FastMusicTrackSectionView(context)
        // A null model hides the whole section.
        section.bindTrack(null, MusicTrackUiState())
        assertEquals(View.GONE, section.visibility)
        val identity = FastWorkspaceContentIdentity("music", "track", null, SectionKind.MUSIC_TRACK)
        val model = FastWorkspaceMusicUiModel(identity, MusicTrackBinding(null, null, TrackStatus.NONE, null), "Night Drive", "Synthwave", "120 BPM", 3, 95.0)
        section.bindTrack(model, MusicTrackUiState())
        assertEquals(View.VISIBLE, section.visibility)
        assertEquals("Night Drive", section.findViewById<TextView>(R.id.fastMusicTrackSummaryTitle).text.toString())
        // The caption shows the "120 BPM" string, not "Synthwave".
        assertEquals("120 BPM", section.findViewById<TextView>(R.id.fastMusicTrackSummaryCaption).text.toString())
    }
}
