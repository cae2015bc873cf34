package androidx.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import startstate.StartStateTracker

class a_2(@JvmField val c: Any?, @JvmField val a: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // a == 0 forwards every event to NavController. Any other a only tracks started state.
        if (a == 0) {
            NavController.a(c as NavController, source, event)
        } else if (event == Lifecycle.Event.ON_START) {
            (c as StartStateTracker).isStarted = true
        } else if (event == Lifecycle.Event.ON_STOP) {
            (c as StartStateTracker).isStarted = false
        }
    }
}
