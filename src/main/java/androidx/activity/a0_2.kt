package androidx.activity

/**
 * Calls [i0_2.b] on the dispatcher it was created for.
 */
class a0_2 constructor(
    private val onBackPressedDispatcher: i0_2
) : Function0<Unit> {
    /**
     * Adapts the dispatcher's b() to a plain no-argument function.
     */
    override fun invoke() {
        onBackPressedDispatcher.b()
    }
}
