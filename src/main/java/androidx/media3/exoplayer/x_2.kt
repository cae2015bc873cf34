package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import analytics.EventSnapshot
import analytics.MetricsReporter
import playback.FastMusicTrack
import playback.PositionSnapshot
import playbackutil.ListenerEvent

class x_2(@JvmField val c: Int, @JvmField val a: Int) : ListenerEvent, OnApplyWindowInsetsListener {

    /**
     * Only the reason is kept, stored as c. With a = 3, invoke takes the metrics branch, insets
     * take the last branch, and the other arguments are dropped.
     */
    constructor(
        eventTime: EventSnapshot?,
        reason: Int,
        oldPosition: PositionSnapshot?,
        newPosition: PositionSnapshot?
    ) : this(reason, 3)

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (a) {
            1 -> {
                // 2 = navigation bars, 8 = IME
                val navBarBottom = insets.a.f(2).d
                val imeBottom = insets.a.f(8).d
                view.setPaddingRelative(
                    view.getPaddingStart(),
                    view.getPaddingTop(),
                    view.getPaddingEnd(),
                    Math.max(navBarBottom, imeBottom) + c
                )
                return insets
            }
            2 -> {
                // 1 = status bars
                val topPadding = insets.a.f(1).b
                view.setPadding(
                    view.getPaddingLeft(),
                    c + topPadding,
                    view.getPaddingRight(),
                    view.getPaddingBottom()
                )
                return insets
            }
            else -> {
                val imeBottom = insets.a.f(8).d
                val navBarBottom = insets.a.f(2).d
                view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    Math.max(0, imeBottom - navBarBottom) + c
                )
                return insets
            }
        }
    }

    override fun invoke(listener: Any?) {
        when (a) {
            0 -> {
                (listener as FastMusicTrack).onModeChanged(c)
            }
            else -> {
                val metricsReporter = listener as MetricsReporter
                // Only reason 1 sets isSeeking. Nothing here ever sets it back to false, and other
                // reasons leave it as it was.
                if (c == 1) {
                    metricsReporter.isSeeking = true
                }
                metricsReporter.discontinuityReason = c
            }
        }
    }
}
