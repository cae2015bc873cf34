/*
 * Calls the looked-up addSuppressed reflectively; if the lookup found none, does nothing.
 */
package app.util2

internal open class ThrowableSuppressor {
    open fun suppress(cause: Throwable, exception: Throwable) {
        val method = SuppressedMethodLookup.addSuppressedMethod ?: return
        method.invoke(cause, exception)
    }
}
