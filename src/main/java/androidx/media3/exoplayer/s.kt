package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatScrollRunnable
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackTimelineView
import com.google.android.material.sidesheet.SideSheetBehavior
import playback.AgentCancellationHandler
import playback.FastMusicTrack
import playbackutil.ListenerEvent
import viewaction.ViewAction

/**
 * a selects the branch only in onViewTapped. The other two interfaces always cast d the same way.
 */
class s(
    @JvmField val d: Any?,
    @JvmField val c: Int,
    @JvmField val a: Int
) : ListenerEvent, OnApplyWindowInsetsListener, ViewAction {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val fastAgentChatView = d as FastAgentChatView
        // 8 = IME, 2 = navigation bars
        val imeVisible = insets.a.p(8)
        val imeBottom = insets.a.f(8).d
        val navBarBottom = insets.a.f(2).d
        fastAgentChatView.setPadding(
            fastAgentChatView.getPaddingLeft(),
            fastAgentChatView.getPaddingTop(),
            fastAgentChatView.getPaddingRight(),
            Math.max(0, imeBottom - navBarBottom) + c
        )
        // Scrolling happens only on a hidden-to-visible change. Repeated inset passes while the
        // keyboard stays open do not scroll again.
        if (imeVisible && !fastAgentChatView.wasImeVisible) {
            fastAgentChatView.messageList.post(FastAgentChatScrollRunnable(fastAgentChatView, 1))
        }
        fastAgentChatView.wasImeVisible = imeVisible
        return insets
    }

    override fun onViewTapped(view: View): Boolean {
        when (a) {
            2 -> {
                val timelineView = d as FastMusicTrackTimelineView
                val onTrackSelected = timelineView.onTrackSelected
                if (onTrackSelected != null) {
                    onTrackSelected.invoke(c)
                }
                // The tap is consumed even when no listener is set.
                return true
            }
            else -> {
                val sideSheetBehavior = d as SideSheetBehavior<*>
                sideSheetBehavior.v(c)
                return true
            }
        }
    }

    override fun invoke(listener: Any?) {
        val item = d as AgentCancellationHandler?
        (listener as FastMusicTrack).onItemChanged(item, c)
    }
}
