/*
 * Pads an agent chat view so it sits above the keyboard and scrolls its message list once when the
 * keyboard opens. It also runs an accessibility action that selects a track or sets a side-sheet
 * state, and delivers a media-item transition to player listeners. In each role target is the
 * object acted on. value is the extra bottom padding, the track index, the sheet state or the
 * transition reason.
 */
package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatScrollRunnable
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackTimelineView
import com.google.android.material.sidesheet.SideSheetBehavior
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet
import androidx.core.view.accessibility.AccessibilityViewCommand

/**
 * kind selects the branch only in perform. The other two interfaces always cast target the same
 * way.
 */
class SharedViewCallback(
    @JvmField val target: Any?,
    @JvmField val value: Int,
    @JvmField val kind: Int
) : ListenerSet.Event<Any>, OnApplyWindowInsetsListener, AccessibilityViewCommand {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val fastAgentChatView = target as FastAgentChatView
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // Bottom padding is the keyboard height above the navigation bar plus value. For example,
        // keyboard 300, bar 48 and value 12 give 264, and a hidden keyboard gives just 12.
        fastAgentChatView.setPadding(
            fastAgentChatView.getPaddingLeft(),
            fastAgentChatView.getPaddingTop(),
            fastAgentChatView.getPaddingRight(),
            Math.max(0, imeBottom - navBarBottom) + value
        )
        // Scrolling happens only on a hidden-to-visible change. Repeated inset passes while the
        // keyboard stays open do not scroll again.
        if (imeVisible && !fastAgentChatView.wasImeVisible) {
            // post defers the scroll to the message list's queue instead of running it inside the
            // insets pass.
            fastAgentChatView.messageList.post(FastAgentChatScrollRunnable(fastAgentChatView, 1))
        }
        // This is recorded on every pass, including hidden ones, so the next time the keyboard
        // opens it scrolls again.
        fastAgentChatView.wasImeVisible = imeVisible
        return insets
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        when (kind) {
            2 -> {
                val timelineView = target as FastMusicTrackTimelineView
                val onTrackSelected = timelineView.onTrackSelected
                if (onTrackSelected != null) {
                    onTrackSelected.invoke(value)
                }
                // The tap is consumed even when no listener is set.
                return true
            }
            else -> {
                // value is handed over as the requested sheet state, and the action is always
                // reported as handled.
                val sideSheetBehavior = target as SideSheetBehavior<*>
                sideSheetBehavior.setState(value)
                return true
            }
        }
    }

    override fun invoke(listener: Any) {
        // target may be null, and then a null item is delivered, with value as the transition
        // reason.
        val item = target as MediaItem?
        (listener as Player.Listener).onMediaItemTransition(item, value)
    }
}
