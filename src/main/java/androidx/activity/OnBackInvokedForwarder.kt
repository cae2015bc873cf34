package androidx.activity

import android.window.OnBackInvokedCallback
import navigation.BackHandler

/**
 * Forwards a platform back-invoked event to [delegate]; [kind] selects how the delegate is called.
 */
class OnBackInvokedForwarder(
    @JvmField val delegate: Any,
    @JvmField val kind: Int,
) : OnBackInvokedCallback {

    override fun onBackInvoked() {
        // Any kind outside 0..2 casts delegate to BackHandler; a delegate of another type throws
        // ClassCastException.
        when (kind) {
            0 -> (delegate as Function0<*>).invoke()
            1 -> (delegate as androidx.appcompat.app.c0_2).H()
            2 -> (delegate as Runnable).run()
            else -> (delegate as BackHandler).handleBack()
        }
    }
}
