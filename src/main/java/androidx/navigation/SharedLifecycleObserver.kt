/*
 * Lifecycle observer that casts its target by kind: kind 0 passes each event to NavController, and
 * other kinds flip a tracker's isStarted flag on start and stop.
 */
package androidx.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import startstate.StartStateTracker

/**
 * target must match kind, or the first event throws ClassCastException.
 */
class SharedLifecycleObserver(@JvmField val target: Any?, @JvmField val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // kind == 0 forwards every event to NavController. Any other kind only tracks started state.
        if (kind == 0) {
            NavController.a(target as NavController, source, event)
        } else if (event == Lifecycle.Event.ON_START) {
            (target as StartStateTracker).isStarted = true
        } else if (event == Lifecycle.Event.ON_STOP) {
            (target as StartStateTracker).isStarted = false
        }
    }
}
