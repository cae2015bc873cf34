package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import playback.FastMusicTrack
import playbackutil.ListenerEvent

class w_2(@JvmField val a: Int, @JvmField val c: Int) : ListenerEvent, OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 2 = navigation bars, 32 = mandatory system gestures
        val navBarBottom = insets.a.f(2).d
        val mandatoryGesturesBottom = insets.a.f(32).d
        val context = view.getContext()
        val resources = context.getResources()
        val identifier = resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
        // Interaction mode 2 is gesture navigation.
        val bottom = if (identifier == 0 || context.getResources().getInteger(identifier) != 2) {
            mandatoryGesturesBottom
        } else {
            navBarBottom
        }
        view.setPadding(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            Math.max(a, bottom + c)
        )
        return insets
    }

    override fun invoke(listener: Any?) {
        (listener as FastMusicTrack).onSizeChanged(a, c)
    }
}
