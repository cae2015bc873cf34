/*
 * Turns one int into either bottom or top padding that follows the system bars and keyboard, or a
 * player event value, depending on kind. As a window-insets listener it reads navigation bar,
 * keyboard or status bar insets, adds value, and writes the sum into one padding edge while
 * keeping the others. As a listener-set event it passes value on as a repeat mode or a
 * discontinuity reason. Every insets branch returns the insets unchanged, so views further down
 * still receive them.
 */
package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.analytics.AnalyticsListener
import analytics.MetricsReporter
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet

/**
 * Kinds 1 and 2 pick the navigation-bar and status-bar insets branches, yet invoke sends every
 * kind except 0 to the metrics branch.
 */
class SharedInsetsListener(@JvmField val value: Int, @JvmField val kind: Int) : ListenerSet.Event<Any>, OnApplyWindowInsetsListener {

    /**
     * Only the reason is kept, stored as value. With kind = 3, invoke takes the metrics branch,
     * insets take the last branch, and the other arguments are dropped.
     */
    constructor(
        eventTime: AnalyticsListener.EventTime?,
        reason: Int,
        oldPosition: Player.PositionInfo?,
        newPosition: Player.PositionInfo?
    ) : this(reason, 3)

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            1 -> {
                val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                // Takes the larger of the two bottoms, so an open keyboard covers the bar. With
                // navigation bar 48, keyboard 300 and value 16, the bottom becomes 316. Relative
                // padding keeps start and end in RTL.
                view.setPaddingRelative(
                    view.getPaddingStart(),
                    view.getPaddingTop(),
                    view.getPaddingEnd(),
                    Math.max(navBarBottom, imeBottom) + value
                )
                return insets
            }
            2 -> {
                val topPadding = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                // The top is rebuilt from the inset each pass, so repeated passes do not add up. A
                // status bar of 24 and a value of 8 give 32.
                view.setPadding(
                    view.getPaddingLeft(),
                    value + topPadding,
                    view.getPaddingRight(),
                    view.getPaddingBottom()
                )
                return insets
            }
            else -> {
                val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // Only the part of the keyboard above the navigation bar counts. Keyboard 300, bar
                // 48, value 16 gives 268. With the keyboard hidden, max(0, -48) leaves just value.
                view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    Math.max(0, imeBottom - navBarBottom) + value
                )
                return insets
            }
        }
    }

    override fun invoke(listener: Any) {
        when (kind) {
            // This branch needs listener to be a Player.Listener.
            0 -> {
                (listener as Player.Listener).onRepeatModeChanged(value)
            }
            else -> {
                val metricsReporter = listener as MetricsReporter
                // Only reason 1 sets isSeeking. Nothing here ever sets it back to false, and other
                // reasons leave it as it was.
                if (value == 1) {
                    metricsReporter.isSeeking = true
                }
                metricsReporter.discontinuityReason = value
            }
        }
    }
}
