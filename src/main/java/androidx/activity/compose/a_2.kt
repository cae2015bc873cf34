package androidx.activity.compose

/**
 * Copies the enabled value captured at construction onto the back callback each time it is
 * invoked.
 */
class a_2(
    private val backCallback: e_2,
    private val enabled: Boolean
) : () -> Unit {
    override fun invoke() {
        backCallback.isEnabled = enabled
    }
}
