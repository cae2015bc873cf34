/*
 * Pads a view's bottom for system insets and, as a listener-set event, reports its two ints to a
 * Player.Listener as a surface size. In padding, first is the minimum bottom padding and second is
 * added to the chosen inset.
 */
package androidx.media3.exoplayer

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet

class IntPairCallback(@JvmField val first: Int, @JvmField val second: Int) : ListenerSet.Event<Any>, OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val mandatoryGesturesBottom = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures()).bottom
        val context = view.getContext()
        val resources = context.getResources()
        // getIdentifier returns 0 when the resource is absent, which selects the
        // mandatory-gestures inset.
        val identifier = resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
        // Interaction mode 2 is gesture navigation.
        val bottom = if (identifier == 0 || context.getResources().getInteger(identifier) != 2) {
            mandatoryGesturesBottom
        } else {
            navBarBottom
        }
        // Only the bottom changes; first 24, inset 48 and second 8 give max(24, 56) = 56.
        view.setPadding(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            Math.max(first, bottom + second)
        )
        // Returns the insets unconsumed.
        return insets
    }

    override fun invoke(listener: Any) {
        (listener as Player.Listener).onSurfaceSizeChanged(first, second)
    }
}
