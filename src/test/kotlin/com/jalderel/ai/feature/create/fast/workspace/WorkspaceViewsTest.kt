package com.jalderel.ai.feature.create.fast.workspace

import android.content.ClipboardManager
import android.view.View
import com.jalderel.ai.feature.auth.PlayerCache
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
        view.renderStatus(isLoading = false, errorMessage = "Workspace unavailable")
        assertEquals(View.VISIBLE, view.retryView.visibility)
        view.retryView.performClick()
        assertEquals(1, retries)

        view.hasShownNewActivity = true
        view.newActivityView.visibility = View.VISIBLE
        view.newActivityView.performClick()
        assertFalse(view.hasShownNewActivity)
        assertEquals(View.GONE, view.newActivityView.visibility)
    }

    @Test
    fun muteToggleFlipsTheStoredFlagEvenWithoutAPlayer() {
        val player = WorkspacePlayerView(context, PlayerCache(context))
        player.muteButton.performClick()
        assertTrue(player.state.isMuted)
        player.muteButton.performClick()
        assertFalse(player.state.isMuted)
        // Position events keep unknown (negative) durations at zero.
        val moved = player.state.reduce(PositionChanged(1_500L, -1L))
        assertEquals(0L, moved.durationMs)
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
        panel.bind(listOf(card), 3)
        assertEquals(0, panel.selectedIndex)
        panel.copyButton.performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("neon street at night", clipboard.primaryClip?.getItemAt(0)?.text.toString())
        panel.bind(listOf(card.copy(body = "   ")), 0)
        assertEquals(View.GONE, panel.copyButton.visibility)
    }
}
