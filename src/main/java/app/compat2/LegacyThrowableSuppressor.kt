/*
 * Adds a suppressed exception directly, except when ApiLevel.sdkInt is non-null and below 19,
 * where the base class's reflective call is used.
 */
package app.compat2

import app.util2.ThrowableSuppressor

internal open class LegacyThrowableSuppressor : ThrowableSuppressor() {
    final override fun suppress(cause: Throwable, exception: Throwable) {
        val sdkVersion = ApiLevel.sdkInt

        if (sdkVersion != null && sdkVersion < 19) {
            super.suppress(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }
}
