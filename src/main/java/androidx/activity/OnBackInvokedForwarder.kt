package androidx.activity

import android.window.OnBackInvokedCallback
import navigation.BackHandler

/**
 * Forwards a platform back-invoked event to the delegate [b]; [a] selects how the delegate is called.
 */
class OnBackInvokedForwarder(
    @JvmField val b: Any,
    @JvmField val a: Int,
) : OnBackInvokedCallback {

    override fun onBackInvoked() {
        // Any a outside 0..2 casts b to BackHandler; a b of another type throws
        // ClassCastException.
        when (a) {
            0 -> (b as Function0<*>).invoke()
            1 -> (b as androidx.appcompat.app.c0_2).H()
            2 -> (b as Runnable).run()
            else -> (b as BackHandler).handleBack()
        }
    }
}
