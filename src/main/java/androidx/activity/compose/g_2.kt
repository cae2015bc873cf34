package androidx.activity.compose

// The arity argument is part of the lambda's constructor and is not used here.
class g_2(arity: Int) : () -> Any? {
    /**
     * Default factory for the composition local in h, giving null when nothing is provided.
     */
    override fun invoke(): Any? = null

    companion object {
        @JvmField
        val a = g_2(0)
    }
}
