package androidx.activity

/**
 * Calls [OnBackPressedDispatcher.onBackPressed] on the dispatcher it was created for.
 */
class OnBackPressedInvoker constructor(
    private val onBackPressedDispatcher: OnBackPressedDispatcher
) : Function0<Unit> {
    /**
     * Adapts the dispatcher's onBackPressed() to a plain no-argument function.
     */
    override fun invoke() {
        onBackPressedDispatcher.onBackPressed()
    }
}
