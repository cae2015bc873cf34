/*
 * Copies the stored enabled flag onto the back callback each time this is invoked as a plain
 * callback.
 */
package androidx.activity.compose

class BackCallbackEnabledUpdate(
    private val backCallback: androidx.activity.OnBackPressedCallback,
    private val enabled: Boolean
) : () -> Unit {
    override fun invoke() {
        backCallback.isEnabled = enabled
    }
}
